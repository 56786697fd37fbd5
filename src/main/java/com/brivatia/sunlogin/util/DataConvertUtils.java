/*
 * Reads a leading int or long from a byte array through ByteBuffer.
 */
package com.brivatia.sunlogin.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DataConvertUtils {

    /**
     * The first 4 bytes as an int in the given byte order.
     */
    public static int byteArray2Int(byte[] bytes, ByteOrder order) {
        // Needs at least 4 bytes, or ByteBuffer throws BufferUnderflowException; extra bytes are
        // ignored. Example: {1,0,0,0} is 1 little-endian and 16777216 big-endian.
        return ByteBuffer.wrap(bytes).order(order).getInt();
    }

    /**
     * The first 8 bytes as a long in the given byte order.
     */
    public static long byteArray2Int64(byte[] bytes, ByteOrder order) {
        return ByteBuffer.wrap(bytes).order(order).getLong();
    }
}
