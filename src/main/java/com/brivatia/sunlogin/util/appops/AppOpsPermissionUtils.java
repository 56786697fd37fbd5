/*
 * Checks and opens a vendor-specific background-start app-op, only on devices for which isMiui
 * returns true. The check calls the hidden AppOpsManager.checkOpNoThrow by reflection with this
 * app's uid and package name, and maps the mode to a three-valued int. toPermissionSetting sends
 * the user to the vendor permission editor when one resolves, and otherwise to the app's details
 * screen through NotificationManagerUtils.
 */
package com.brivatia.sunlogin.util.appops;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.NotificationManagerUtils;

import java.lang.reflect.Method;

/**
 * MIUI's own app-op "display pop-up windows while running in the background" (op 10021), which
 * the app needs to bring its screens up from the background.
 */
public class AppOpsPermissionUtils {
    private static final int OP_BACKGROUND_START_ACTIVITY = 10021;

    /**
     * 1 = the permission is denied, 0 = granted, -1 = not checkable (not MIUI, or the op is unknown).
     */
    public static int isBackgroundStatyPermission(Context context) {
        if (!isMiui()) {
            return -1;
        }
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method check = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            // Reflection is used because this int-op overload is not in the public SDK. Any mode
            // other than MODE_ALLOWED, including MODE_IGNORED or MODE_DEFAULT, counts as denied.
            int mode = (Integer) check.invoke(ops, OP_BACKGROUND_START_ACTIVITY, Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED ? 0 : 1;
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "background permission check failed: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Opens MIUI's permission editor for this app, or the app's details screen elsewhere.
     */
    public static void toPermissionSetting(Activity activity) {
        if (activity == null) {
            return;
        }
        String pkg = activity.getPackageName();
        if (isMiui()) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", pkg);
            // resolveActivity keeps startActivity from being asked for an editor that this ROM
            // does not have; without one, control falls through to the app details screen.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                return;
            }
        }
        NotificationManagerUtils.openAppInfo(activity);
    }

    /**
     * Compares Build.MANUFACTURER case-insensitively, so the answer depends only on the
     * manufacturer string.
     */
    static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
