/*
 * Null-tolerant bulk close for streams in finally blocks.
 */
package com.brivatia.sunlogin.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    /**
     * Closes each non-null item, ignoring failures, so one failed close does not skip the rest.
     */
    public static void closeQuietly(Closeable... closeables) {
        // A null array is accepted as well as null elements. Only IOException is swallowed, so a
        // runtime exception from close still propagates.
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
}
