/*
 * Static date helpers that read the system clock and format epoch milliseconds; the Calendar and
 * SimpleDateFormat used here take the device's default time zone and locale.
 */
package app.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class DateUtil {

    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        return year;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String formatDate(long ms, String pattern) {
        // A null or empty pattern falls back to the year-month-day form.
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd";
        }
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(new Date(ms));
    }
}
