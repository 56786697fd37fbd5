/*
 * Calendar and date-format helpers that use the device's default time zone and locale.
 */
package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Day of the week, Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
     */
    public static int getWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getDate() {
        // A new formatter is made on every call, because SimpleDateFormat instances hold mutable
        // state and are not shared.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * A timestamp in seconds shown as yyyy-MM-dd; "" when it is empty or not a number.
     */
    public static String getSimpleData(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        // Long.MIN_VALUE is passed as the fallback and taken to mean the text is unreadable.
        // Readable seconds are multiplied by 1000 for Date. Example: " 60 " trims to 60 and
        // becomes 60000 ms after the epoch.
        long seconds = DataFormatUtils.string2Long(timestamp.trim(), Long.MIN_VALUE);
        if (seconds == Long.MIN_VALUE) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}
