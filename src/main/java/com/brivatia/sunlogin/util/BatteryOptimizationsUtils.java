/*
 * Checks and requests the app's exemption from Android battery optimisation. Before API 23 the app
 * counts as exempt. On newer versions the system settings screen is opened, and its result comes
 * back through the activity's onActivityResult with the given request code.
 */
package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class BatteryOptimizationsUtils {

    /**
     * 判断是否处于电池优化的白名单中
     *
     * @param context 上下文
     * @return true 处于白名单中 不会进入后台清理
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        boolean isIgnoring = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A missing PowerManager leaves the answer false.
            if (powerManager != null) {
                isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
            }
        } else {
            // Below API 23 there is nothing to check, so the app is reported as exempt.
            isIgnoring = true;
        }
        return isIgnoring;
    }


    /**
     * 请求忽略电池优化
     */
    public static void requestIgnoreBatteryOptimizations(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // Any exception, e.g. no activity able to handle the intent, is printed and the
                // request is silently dropped; below API 23 no request is made.
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
