/*
 * Wraps starting and stopping services so any exception is logged and swallowed, giving callers no
 * failure signal. startService uses a foreground start on Android 8.0 and later, while
 * startBackgroundService always uses a plain start.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/*
 * 服务工具类
 */
public class ServiceUtil {

    private static final String TAG = "AndroidSunlogin";

    public static void startService(Context context, Intent intent) {
        try {
            // On API 26+ a service started this way must then call startForeground, or the system
            // stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            Log.i(TAG, "start service fail: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public static void startBackgroundService(Context context, Intent intent) {
        try {
            // On Android 8.0+ this can throw IllegalStateException while the app is in the
            // background; the catch absorbs it.
            context.startService(intent);
        } catch (Exception e) {
            Log.i(TAG, "start service fail: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public static void stopService(Context context, Intent intent) {
        try {
            context.stopService(intent);
        } catch (Exception e) {
            Log.i(TAG, "start service fail: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

}
