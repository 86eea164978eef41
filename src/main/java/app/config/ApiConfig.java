package app.config;

import android.text.TextUtils;

import app.util.AppPreferences;

/**
 * Server addresses. The API base URL is the host picked on the debug screen (preference
 * "debug_select_host"), else the built-in one; web pages the app opens live on the same host.
 */
public abstract class ApiConfig {
    private static final String DEFAULT_BASE_URL = "https://api.host-two.example/";
    public static String webViewUrl;
    public static String userAgreementUrl;
    public static String privacyPolicyUrl;
    public static String HELP_URL;
    public static String APPLY_BLE_URL;
    public static String SHARE_URL;
    public static String ABOUT_URL;
    public static String TERMS_URL;

    static {
        setWebHost(getBaseUrl());
    }

    /**
     * The web pages the app opens live on the API host.
     */
    private static void setWebHost(String host) {
        webViewUrl = host + "home";
        userAgreementUrl = host + "user-agreement";
        privacyPolicyUrl = host + "privacy-policy";
        HELP_URL = host + "help";
        APPLY_BLE_URL = host + "apply-ble";
        SHARE_URL = host + "share";
        ABOUT_URL = host + "about";
        TERMS_URL = host + "terms";
    }

    /**
     * Ends with "/", as Retrofit requires of a base URL.
     */
    public static String getBaseUrl() {
        String host = AppPreferences.getInstance().getString("debug_select_host");
        if (TextUtils.isEmpty(host)) {
            return DEFAULT_BASE_URL;
        }
        return host.endsWith("/") ? host : host + "/";
    }

    /**
     * Makes the given host the base URL of every later request.
     */
    public static void setBaseUrl(String baseUrl) {
        AppPreferences.getInstance().putString("debug_select_host", baseUrl);
        setWebHost(getBaseUrl());
    }
}
