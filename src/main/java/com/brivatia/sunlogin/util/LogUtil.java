/*
 * Thin wrappers over android.util.Log at info, debug and error level.
 */
package com.brivatia.sunlogin.util;

import android.util.Log;

/**
 * Logging to logcat; LogManager reads these lines back from logcat by tag.
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", which Log accepts where a null
        // message would throw.
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
