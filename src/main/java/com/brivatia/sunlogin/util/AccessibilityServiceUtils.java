/*
 * Static helpers for the accessibility path. One opens the system settings. One reads the secure
 * settings to see whether one of the app's own services is enabled. The last combines that check
 * with the SDK level and a saved preference to decide whether remote control may use gestures.
 */
package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

public class AccessibilityServiceUtils {

    /**
     * Opens the system accessibility settings; the result comes back to the activity with requestCode.
     */
    public static void goAccess(int requestCode, Activity activity) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Whether accessibility is on and one of this app's accessibility services is enabled.
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        int enabled = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        // When the global switch is off, or unset and so read as 0, no service runs, whatever the
        // list holds.
        if (enabled != 1) {
            return false;
        }
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        // The enabled list is colon-separated component names of the form package/class. Matching
        // the package name followed by a slash avoids a hit on another package whose name merely
        // starts with this one.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        String prefix = context.getPackageName() + "/";
        while (splitter.hasNext()) {
            if (splitter.next().startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Control through the accessibility service needs gesture dispatch (Android N), the service
     * enabled, and phone control switched on in the ancillary service settings.
     */
    public static boolean isSupportAccessibilityControl(Context context) {
        return BuildConfig.hasN() && isAccessibilitySettingsOn(context)
                && SPUtils.getBoolean("is_remote_control_phone", false, context);
    }
}
