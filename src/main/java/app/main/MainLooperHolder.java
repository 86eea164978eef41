/*
 * Holds a Handler bound to the main thread's Looper, plus a session manager, settings store and
 * network client passed in at construction; all four fields are final.
 */
package app.main;

import android.os.Handler;
import android.os.Looper;

import app.network.NetworkClient;

import app.settings.SettingsStore;

import app.session.SessionManager;

public final class MainLooperHolder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SessionManager authService;
    private final SettingsStore userStore;
    private final NetworkClient apiClient;

    public MainLooperHolder(SessionManager authService, SettingsStore userStore, NetworkClient apiClient) {
        this.authService = authService;
        this.userStore = userStore;
        this.apiClient = apiClient;
    }
}
