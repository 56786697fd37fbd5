/*
 * Passes straight through to the platform Base64 codec with the same arguments and results, so
 * decode errors and flag meanings are the platform's.
 */
package com.brivatia.sunlogin.util;

/**
 * The android.util.Base64 calls the code makes (flags 0 = DEFAULT, 2 = NO_WRAP).
 */
public class Base64 {

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    public static String encodeToString(byte[] input, int offset, int len, int flags) {
        return android.util.Base64.encodeToString(input, offset, len, flags);
    }
}
