/*
 * Answers from the system's active network, giving false when there is no app context or no
 * connectivity service.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrinex.axentclub.axentapp.Axentapp;

/**
 * Whether the device has a network connection.
 */
public abstract class NetworkUtils {

    public static boolean isNetworkAvailable() {
        Context context = Axentapp.getInstance();
        // The instance is null until Application.onCreate has run.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Null when the device has no default network, and isConnected is false while a network is
        // still connecting.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }



}
