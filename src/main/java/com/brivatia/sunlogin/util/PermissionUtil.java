/*
 * Reports whether the app is exempt from battery optimizations, answering false only when the
 * device is unlocked, the API level is at least 23 and the app is not on the power whitelist. A
 * locked keyguard, an older API level or any exception all give true, so callers act only on a
 * definite "not ignoring".
 */
package com.brivatia.sunlogin.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class PermissionUtil {
  public static boolean isIgnoringBatteryOptimizations(Context context) {
    try {
      KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
      // While the keyguard is locked the check is skipped and true is returned.
      if (!keyguardManager.isKeyguardLocked()) {
        String packageName = context.getPackageName();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
          if (!isIgnoring) {
            LogUtil.i("SunloginClient", "UserPresentReceiver start BatteryOptimizationActivity");
            // Both branches only log, and the result is the only thing the caller receives.
            return false;
          } else {
            LogUtil.i("SunloginClient", "Had been on the device's power whitelist.");
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }
}
