/*
 * Derives locales and locale strings from the language and district codes saved in AppPreferences,
 * falling back to the device locale where a code is missing or unknown. Its results feed an
 * Accept-Language header map and checks for Chinese language and for China or EU regions. A
 * separate helper appends a version suffix to a user-agent string.
 */
package app.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Class for retrieving information about locale
 */
public abstract class LocaleUtil {

    /**
     * Get current locale.
     *
     * @return The locale that is current selected by user. If the user has never
     * selected any locale, then will return NULL.
     */
    public static Locale getLocale() {
        AppPreferences pref = AppPreferences.getInstance();
        String languageCode = pref.getString("select_language_code");
        // Returns null, not a default, when no language was saved, so callers must handle null.
        if (TextUtils.isEmpty(languageCode)) {
            return null;
        }
        Locale locale;
        // Codes match case-insensitively, so "DE" maps to Locale.GERMANY; any other saved code
        // falls back to the device locale.
        if (languageCode.equalsIgnoreCase("en")) {
            locale = Locale.ENGLISH;
        } else if (languageCode.equalsIgnoreCase("de")) {
            locale = Locale.GERMANY;
        } else if (languageCode.equalsIgnoreCase("zh-Hans")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (languageCode.equalsIgnoreCase("zh-Hant")) {
            locale = Locale.TAIWAN;
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }

    /**
     * Get user selected locale tag.
     *
     * @return The locale tag selected by user. If the user has never selected
     * any locale, then will return the device locale tag.
     */
    public static String getLocaleTag() {
        AppPreferences pref = AppPreferences.getInstance();
        String countryCode = pref.getString("select_district_code");
        String languageCode = pref.getString("select_language_code");
        if (countryCode == null || languageCode == null
                || TextUtils.isEmpty(countryCode)
                || TextUtils.isEmpty(languageCode)) {
            // Locale.toString joins its parts with an underscore, so this fallback looks like
            // "en_US", while the saved form below looks like "de-DE".
            return Locale.getDefault().toString();
        }
        // For example, language "zh-Hans" and district "CN" give "zh-Hans-CN".
        return languageCode + "-" + countryCode;
    }

    /**
     * Unlike getLocale, an unset language yields the device locale, and "en" maps to Locale.US
     * rather than Locale.ENGLISH.
     */
    public static Locale getDisplayLocale() {
        AppPreferences pref = AppPreferences.getInstance();
        String languageCode = pref.getString("select_language_code");
        if (TextUtils.isEmpty(languageCode)) {
            return Locale.getDefault();
        }
        Locale locale;
        if (languageCode.equalsIgnoreCase("en")) {
            locale = Locale.US;
        } else if (languageCode.equalsIgnoreCase("de")) {
            locale = Locale.GERMANY;
        } else if (languageCode.equalsIgnoreCase("zh-Hans")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (languageCode.equalsIgnoreCase("zh-Hant")) {
            locale = Locale.TAIWAN;
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }

    public static String appendUserAgent(String userAgent) {
        String name = PackageUtil.getVersionName();
        String code = PackageUtil.getVersionCodeString();
        // The suffix begins with a space so it can follow an existing agent string. A null agent
        // returns only the suffix, still starting with that space.
        String appendUserAgent = " DemoShop/" + name + "(" + code + ")";
        if (userAgent == null) {
            return appendUserAgent;
        }
        return userAgent + appendUserAgent;
    }

    public static HashMap acceptLanguageHeader() {
        HashMap hashMap = new HashMap();
        // The header value is whatever getLocaleTag returns, including its underscore fallback
        // form.
        hashMap.put("Accept-Language", LocaleUtil.getLocaleTag());
        return hashMap;
    }

    public static boolean isChinese() {
        String localeTag = getLocaleTag();
        if (TextUtils.isEmpty(localeTag)) {
            return false;
        } else {
            // Matches "zh" anywhere in the tag, so both "zh-Hans-CN" and a device fallback such as
            // "zh_CN" count, while mixed case such as "Zh" does not.
            if (localeTag.contains("zh") || localeTag.contains("ZH")) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean isChinaRegion() {
        AppPreferences pref = AppPreferences.getInstance();
        String country = pref.getString("select_district_code");
        // A missing district gives false, because equalsIgnoreCase(null) returns false.
        return "CN".equalsIgnoreCase(country)
                || "TW".equalsIgnoreCase(country)
                || "HK".equalsIgnoreCase(country);
    }

    public static boolean isEuRegion() {
        AppPreferences pref = AppPreferences.getInstance();
        return "EU".equalsIgnoreCase(pref.getString("select_district_code"));
    }
}
