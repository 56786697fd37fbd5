/*
 * Finds the accessibility services this package declares by scanning the installed-services list,
 * and reads the enabled list from the secure setting. Both are normalised to flattened component
 * names so they can be compared. hasAccessibilityService tests whether every own service is
 * already enabled. openAccessibilityService merges the own services into the enabled list and
 * writes it back through ShellProcess, together with the global accessibility switch.
 */
package com.brivatia.sunlogin.util.appops;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.brivatia.sunlogin.util.ShellProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns on this app's accessibility services with root, by writing the secure settings that
 * the system accessibility screen would write.
 */
public class AppOsPermissionWithRoot {

    /**
     * Whether every accessibility service this app declares is enabled (false if it declares none).
     */
    public static boolean hasAccessibilityService(Context context) {
        List<String> own = ownServices(context);
        if (own.isEmpty()) {
            return false;
        }
        // containsAll works only because both lists hold the same flattened form; a short entry
        // such as pkg/.Svc would otherwise never match.
        return enabledServices(context).containsAll(own);
    }

    public static void openAccessibilityService(Context context) {
        // Existing entries are kept and the own services appended, so services of other apps that
        // were already enabled stay enabled.
        List<String> enabled = enabledServices(context);
        for (String service : ownServices(context)) {
            if (!enabled.contains(service)) {
                enabled.add(service);
            }
        }
        // Nothing is written when neither the setting nor this package holds any service.
        if (enabled.isEmpty()) {
            return;
        }
        // Joined with a colon, the separator that enabledServices splits on; e.g. [a/a.X, b/b.Y]
        // becomes a/a.X:b/b.Y.
        String value = TextUtils.join(":", enabled);
        // Both settings commands are sent as one newline-separated script and no result is read
        // back; the second command sets the global accessibility switch on.
        ShellProcess.executeCommandNoResult("settings put secure enabled_accessibility_services '" + value + "'\n"
                + "settings put secure accessibility_enabled 1", true);
    }

    private static List<String> ownServices(Context context) {
        List<String> services = new ArrayList<>();
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager == null) {
            return services;
        }
        // Keeps only services whose resolved service info belongs to this package; entries with
        // missing resolve info are skipped rather than throwing.
        for (AccessibilityServiceInfo info : manager.getInstalledAccessibilityServiceList()) {
            if (info.getResolveInfo() != null && info.getResolveInfo().serviceInfo != null
                    && context.getPackageName().equals(info.getResolveInfo().serviceInfo.packageName)) {
                services.add(new ComponentName(context.getPackageName(),
                        info.getResolveInfo().serviceInfo.name).flattenToString());
            }
        }
        return services;
    }

    private static List<String> enabledServices(Context context) {
        String value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        List<String> services = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            for (String entry : value.split(":")) {
                // the setting may hold the short form "pkg/.Service"; compare in the full form
                ComponentName name = ComponentName.unflattenFromString(entry);
                // Entries that unflattenFromString cannot parse come back null and are dropped
                // from the list.
                if (name != null) {
                    services.add(name.flattenToString());
                }
            }
        }
        return services;
    }
}
