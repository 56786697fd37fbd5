/*
 * Keeps the last shown toast in a static field that is read and replaced only inside tasks posted
 * to the main looper. That needs no lock, and each new message cancels the previous one.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new message replaces the one on screen. Safe from any thread.
 */
public class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast toast;

    public static void showSingleToast(int resId) {
        Context context = ContextHolder.getContext();
        if (context != null) {
            // The string is resolved on the calling thread; an unknown resource id throws here.
            showSingleToast(context.getString(resId));
        }
    }

    public static void showSingleToast(String message) {
        Context context = ContextHolder.getContext();
        if (context == null || message == null) {
            return;
        }
        mainHandler.post(() -> {
            if (toast != null) {
                toast.cancel();
            }
            // The application context keeps the static toast from holding on to an activity.
            toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.show();
        });
    }
}
