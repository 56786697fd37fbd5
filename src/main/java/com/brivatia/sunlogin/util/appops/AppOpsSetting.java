/*
 * Sends the user to a vendor auto-start or background-running manager by trying a fixed list of
 * component names in order. The first one that both resolves and launches is started. If none
 * does, it opens the app's details screen through NotificationManagerUtils, so every call with a
 * non-null activity ends in some launch attempt.
 */
package com.brivatia.sunlogin.util.appops;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.brivatia.sunlogin.util.NotificationManagerUtils;

/**
 * Opens the vendor's auto-start / background-running manager, where the user lets the app keep
 * running; falls back to the app's details screen.
 */
public class AppOpsSetting {
    /**
     * Order matters: the first component that resolves and starts wins. Where one vendor has two
     * candidates, the later entry is only reached when the earlier one is absent or fails to
     * start.
     */
    private static final ComponentName[] MANAGERS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
            new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
            new ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"),
    };

    public static void startAppOsSetting(Activity activity) {
        if (activity == null) {
            return;
        }
        for (ComponentName component : MANAGERS) {
            Intent intent = new Intent().setComponent(component);
            // resolveActivity skips components not installed on this device; the try below still
            // catches launches that resolve but are refused.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    activity.startActivity(intent);
                    return;
                } catch (Exception ignored) {
                    // not exported on this ROM version: try the next one
                }
            }
        }
        // Reached only when the whole list is exhausted without a successful start.
        NotificationManagerUtils.openAppInfo(activity);
    }
}
