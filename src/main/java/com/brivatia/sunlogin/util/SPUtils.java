/*
 * Wraps one private SharedPreferences file behind static typed getters and setters keyed by
 * string. Every write goes through apply(), so it is queued to disk in the background while the
 * new value is visible to readers in the same process at once. putObject and getObject add Java
 * serialization plus Base64 on top of the string entries. An object is therefore stored under a
 * key like any other string and must be read back with getObject.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's key/value settings, kept in one SharedPreferences file.
 */
public class SPUtils {
    private static final String FILE_NAME = "sunlogin_sp";

    /**
     * Looked up on each call instead of being kept in a field; the platform returns the same
     * instance per file name, so all helpers share one store.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue, Context context) {
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(String key, int value, Context context) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue, Context context) {
        return sp(context).getLong(key, defValue);
    }

    public static void putLong(String key, long value, Context context) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue, Context context) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(String key, String value, Context context) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void remove(String key, Context context) {
        sp(context).edit().remove(key).apply();
    }

    /**
     * Stores a Serializable object as Base64 text of its serialized form; null removes the key.
     */
    public static void putObject(String key, Object value, Context context) {
        if (value == null) {
            remove(key, context);
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // A value that is not Serializable fails this cast with ClassCastException, which the
            // catch below logs; any earlier entry for the key is left untouched.
            out.writeObject((Serializable) value);
            // Closing flushes the object stream's internal buffer into bytes; reading toByteArray
            // before this could miss the tail.
            out.close();
            // NO_WRAP keeps the text on one line, and getObject decodes with the same flag.
            putString(key, android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.NO_WRAP), context);
        } catch (Exception e) {
            LogUtil.e("SPUtils", "putObject " + key + " failed: " + e.getMessage());
        }
    }

    /**
     * The object stored by putObject, or null when the key is absent or cannot be read back.
     */
    public static Object getObject(String key, Context context) {
        String text = getString(key, null, context);
        // An empty stored string is treated like a missing key.
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
                    android.util.Base64.decode(text, android.util.Base64.NO_WRAP)));
            try {
                // Any failure falls to the catch and returns null, such as bad Base64, a changed
                // class, or a plain string stored under the key; the finally closes the stream on
                // both paths.
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil.e("SPUtils", "getObject " + key + " failed: " + e.getMessage());
            return null;
        }
    }
}
