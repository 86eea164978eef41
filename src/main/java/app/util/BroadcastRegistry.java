/*
 * Wraps one process-wide LocalBroadcastManager so app code can send and listen for in-process
 * broadcasts without passing a Context around. Each getInstance call tries to bind the manager
 * from the application singleton. Until that succeeds, sending, registering and unregistering
 * return without doing anything.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrinex.axentclub.axentapp.Axentapp;

public class BroadcastRegistry {
    private static BroadcastRegistry _instance = new BroadcastRegistry();
    private LocalBroadcastManager localManager;


    public static BroadcastRegistry getInstance() {
        _instance.ensureManager(Axentapp.getInstance());
        return _instance;
    }

    /**
     * Binds only once: after the first non-null context the manager is kept, and later contexts
     * are ignored.
     */
    private void ensureManager(Context context) {
        if (context == null) return;

        if (localManager != null) {
            return;
        }

        localManager = LocalBroadcastManager.getInstance(context);


    }


    public void sendLocal(Intent intent) {
        if (localManager == null) return;
        localManager.sendBroadcast(intent);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (receiver == null || filter == null) return;

        if (localManager != null) {
            localManager.registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        if (receiver == null) return;

        if (localManager != null) {
            localManager.unregisterReceiver(receiver);
        }
    }
}
