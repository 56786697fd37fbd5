/*
 * Converts strings to numbers and date strings to epoch milliseconds, returning a fallback instead
 * of throwing: null or empty input never reaches a parser, and a parse failure keeps the default.
 */
package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DataFormatUtils {
    /**
     * Out-of-range or malformed text falls back too: "2147483648" overflows int and returns
     * defaultValue, as does "12a".
     */
    public static int string2Int(String value, int defaultValue) {
        int ret = defaultValue;
        if (!TextUtils.isEmpty(value)) {
            try {
                ret = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public static int string2Int(String value) {
        return string2Int(value, 0);
    }

    public static long string2Long(String value, long defaultValue) {
        long ret = defaultValue;
        if (!TextUtils.isEmpty(value)) {
            try {
                ret = Long.parseLong(value);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Float.parseFloat accepts forms such as "1e3" (1000.0) and "NaN", which are returned, not
     * defaulted.
     */
    public static float string2Float(String value, float defaultValue) {
        float ret = defaultValue;
        if (!TextUtils.isEmpty(value)) {
            try {
                ret = Float.parseFloat(value);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public static long string2Long(String value) {
        return string2Long(value, 0);
    }

    /**
     * 时间格式化
     * 转换yyyy-MM-dd
     */
    public static long dataTransSecond(String data) {
        long time = 0;
        if (!TextUtils.isEmpty(data)) {
            // A new formatter each call, since SimpleDateFormat is not thread-safe; parsing is
            // lenient and ignores text after the pattern.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                time = format.parse(data).getTime();
            } catch (ParseException e) {

            }
        }
        return time;
    }

    /**
     * An invalid pattern throws IllegalArgumentException from the constructor, which is not
     * caught.
     */
    public static long dataTransSecond(String data, String format) {
        long time = 0;
        if (!TextUtils.isEmpty(data)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
            try {
                time = simpleDateFormat.parse(data).getTime();
            } catch (ParseException e) {

            }
        }
        return time;
    }

    /**
     * Values outside -128..127, such as "200", fail in Byte.parseByte and return defaultValue.
     */
    public static byte string2Byte(String value, byte defaultValue) {
        byte ret = defaultValue;
        if (!TextUtils.isEmpty(value)) {
            try {
                ret = Byte.parseByte(value);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public static byte string2Byte(String value) {
        return string2Byte(value, (byte) 0);
    }
}
