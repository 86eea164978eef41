/*
 * Keeps one lazily created wrapper over the app's private SharedPreferences file and reads and
 * writes typed values through it. Strings pass through UrlCodecUtils.encode before storing and
 * through decode on every read. When no Context is available at creation, the file is never
 * opened, so getters return their defaults and writes are dropped.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrinex.axentclub.axentapp.Axentapp;

public class AppPreferences {

    // static.

    private static AppPreferences instance;

    /**
     * Synchronized so that concurrent first calls create only one instance. An instance made while
     * the application object is null stays without preferences for the rest of the process.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(Axentapp.getInstance());
        }
        return instance;
    }

    // variable.

    private SharedPreferences prefs = null;

    // method.

    private AppPreferences(Context context) {
        if (context == null) {
            return;
        }
        // MODE_PRIVATE limits access to the file to this app's user id.
        prefs = context.getSharedPreferences("axentapp", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        if (prefs == null) {
            return null;
        }
        return prefs.edit();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        if (prefs == null) {
            return defValue;
        }
        return prefs.getBoolean(key, defValue);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        if (prefs == null) {
            return defValue;
        }
        return prefs.getLong(key, defValue);
    }

    public String getString(String key) {
        if (prefs == null) {
            return null;
        }
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        if (prefs == null) {
            return defValue;
        }
        // The decode also runs on defValue when the key is absent, so the default is returned
        // decoded as well.
        return UrlCodecUtils.decode(prefs.getString(key, defValue));
    }

    public void putBoolean(String key, boolean value) {
        try {
            // With no preferences the editor is null. The resulting NullPointerException is caught
            // and printed, so the value is silently not stored.
            SharedPreferences.Editor editor = getEditor();
            editor.putBoolean(key, value);
            // commit writes synchronously on the calling thread.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putInt(String key, int value) {
        try {
            SharedPreferences.Editor editor = getEditor();
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putLong(String key, long value) {
        try {
            SharedPreferences.Editor editor = getEditor();
            editor.putLong(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putString(String key, String s) {
        try {
            s = UrlCodecUtils.encode(s);
            SharedPreferences.Editor editor = getEditor();
            editor.putString(key, s);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
