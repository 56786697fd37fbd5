/*
 * Holds one process-wide Context set by initContext; getContext returns null until then, and every
 * helper that reads it depends on that call.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;

/**
 * 保存app的全局context
 */
public class ContextHolder {
    private static Context mAppContext;
    public static void initContext(Context context) {
        mAppContext = context;
    }
    public static Context getContext() {
        return mAppContext;
    }
    public static boolean isSupportFreeRoot(){
        // isSystemSignature always returns false, so the result rests on the Bluetooth and
        // accessibility checks.
        return isSystemSignature()||BluetoothConnectUtils.isUUProConnected()||AccessibilityServiceUtils.isSupportAccessibilityControl(mAppContext);
    }

    public static boolean isSystemSignature() {
        return false;
    }
}
