/*
 * Installs an apk from the temp directory through a root shell, replacing any installed copy (-r),
 * logs the pm output, then deletes the file whatever the result.
 */
package com.brivatia.sunlogin.util;

/**
 * Silent install with root of an apk already copied to /data/local/tmp.
 */
public class RootInstallUtils {
    private static final String TMP_DIR = "/data/local/tmp/";

    public static void installPackage(String fileName) {
        String path = TMP_DIR + fileName;
        String result = ShellProcess.executeCommand("pm install -r " + path, true);
        LogUtil.i("SunloginClient", "root install " + path + ": " + result);
        // Runs even when pm failed, so a failed apk must be copied again before a retry.
        ShellProcess.executeCommandNoResult("rm -f " + path, true);
    }
}
