/*
 * Packs ints into byte arrays for native records.
 */
package com.brivatia.sunlogin.util;

public class ByteUtils {

    /**
     * Writes value into dst[offset..offset+3], low byte first: the native side reads the records
     * as plain ints in the device's (little-endian) byte order.
     */
    public static void intToBytes(int value, byte[] dst, int offset) {
        // Example: 0x01020304 at offset 0 gives 04 03 02 01. Each cast keeps only the low 8 bits
        // of its shift.
        dst[offset] = (byte) value;
        dst[offset + 1] = (byte) (value >> 8);
        dst[offset + 2] = (byte) (value >> 16);
        dst[offset + 3] = (byte) (value >> 24);
    }
}
