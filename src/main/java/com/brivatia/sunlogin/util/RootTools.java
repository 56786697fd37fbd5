/*
 * Detects root at two levels: a scan of known su paths, then a live check that su really runs
 * commands as uid 0. The enum lets callers pass around a three-way result.
 */
package com.brivatia.sunlogin.util;

import java.io.File;

public class RootTools {

    public enum PhoneRootStatus {
        STATUS_UNKNOWN,
        STATUS_NOT_ROOT,
        STATUS_ROOT
    }

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
            "/su/bin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su"
    };

    /**
     * Whether an su binary is installed.
     */
    public static boolean isRootAvailable() {
        // The first existing path wins; nothing is executed here, so a su file that does not work
        // still gives true.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether su actually grants root to this app (may bring up the root manager's prompt).
     */
    public static boolean haveRootPermission() {
        // Short-circuits so su is never started, and no prompt is shown, when no binary was found;
        // a denied or failed su yields "" from executeCommand, which lacks uid=0, so the result is
        // false.
        return isRootAvailable() && ShellProcess.executeCommand("id", true).contains("uid=0");
    }

    public static boolean isRootPermission(PhoneRootStatus status) {
        // STATUS_UNKNOWN counts as not root.
        return status == PhoneRootStatus.STATUS_ROOT;
    }
}
