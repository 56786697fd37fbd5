/*
 * Lazily builds one shared DES wrapper and exposes its string encrypt and decrypt calls.
 */
package com.brivatia.sunlogin.jni;

import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.DES;

/**
 * Access-password cipher shared by the screens and the engine, on the key and cipher of util.DES.
 */
public class DESUtils {
    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private volatile static DESUtils mInstance;
    private final DES mDes;

    public static DESUtils getInstance() {
        if (mInstance == null) {
            synchronized (DESUtils.class) {
                if (mInstance == null) {
                    mInstance = new DESUtils();
                }
            }
        }
        return mInstance;
    }

    private DESUtils() {
        mDes = new DES(ContextHolder.getContext());
    }

    public String encryptDES(String text) {
        return mDes.getEncString(text);
    }

    /**
     * Gives an empty string when the text was not made by encryptDES.
     */
    public String decryptDES(String text) {
        return mDes.getDecString(text);
    }
}
