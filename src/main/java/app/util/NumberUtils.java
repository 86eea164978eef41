package app.util;

import android.text.TextUtils;

/**
 * Checks and conversions of numbers and links held as text.
 */
public abstract class NumberUtils {

    /**
     * True for digits only, such as a drawable id passed as text; false for empty text.
     */
    public static boolean isNumeric(String text) {
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    /**
     * True for an http or https link.
     */
    public static boolean isRemoteUrl(String text) {
        return text != null && (text.startsWith("http://") || text.startsWith("https://"));
    }

    /**
     * 0 for empty or non-numeric text.
     */
    public static double toDouble(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
