package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrinex.axentclub.axentapp.Axentapp;

/**
 * Server responses kept between runs, by key. An entry saved with an expiry is gone once that many
 * seconds have passed; one saved without stays until it is replaced.
 */
public abstract class CacheStore {
    private static final String EXPIRY_SUFFIX = "#expires";

    private static SharedPreferences prefs() {
        Context context = Axentapp.getInstance();
        return context == null ? null : context.getSharedPreferences("axentapp_cache", Context.MODE_PRIVATE);
    }

    public static void save(String key, String json) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        prefs.edit().putString(key, json).remove(key + EXPIRY_SUFFIX).commit();
    }

    public static void saveWithExpiry(String key, String json, int seconds) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        prefs.edit().putString(key, json)
                .putLong(key + EXPIRY_SUFFIX, System.currentTimeMillis() + seconds * 1000L).commit();
    }

    /**
     * The saved text, or null when nothing is saved under the key or it has expired.
     */
    public static String get(String key) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return null;
        }
        long expires = prefs.getLong(key + EXPIRY_SUFFIX, 0L);
        if (expires != 0L && System.currentTimeMillis() >= expires) {
            prefs.edit().remove(key).remove(key + EXPIRY_SUFFIX).commit();
            return null;
        }
        return prefs.getString(key, null);
    }
}
