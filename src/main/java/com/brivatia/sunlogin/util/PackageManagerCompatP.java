/*
 * Installs an APK file without user interaction by streaming it into a PackageInstaller session
 * and committing it. The session is sized to the file, filled under the name base.apk, synced and
 * committed with a broadcast PendingIntent through which the installer reports the result. That
 * result arrives later, so returning from install only means the commit was handed over. Any
 * failure abandons the session, and the session is always closed.
 */
package com.brivatia.sunlogin.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Silent install through PackageInstaller sessions, for builds signed with the system key
 * (the hidden PackageManager install call is gone since Android P).
 */
public class PackageManagerCompatP {
    private static final String TAG = "PackageManagerCompatP";
    private static final String ACTION_INSTALL_COMMIT = "com.brivatia.sunlogin.INSTALL_COMMIT";

    public static void install(Context context, String apkPath, PackageManager packageManager) {
        File apk = new File(apkPath);
        PackageInstaller installer = packageManager.getPackageInstaller();
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // A missing file has length 0; the FileInputStream below then throws, and the catch
        // abandons the session.
        params.setSize(apk.length());
        PackageInstaller.Session session = null;
        try {
            int sessionId = installer.createSession(params);
            session = installer.openSession(sessionId);
            try (InputStream in = new FileInputStream(apk);
                 OutputStream out = session.openWrite("base.apk", 0, apk.length())) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                session.fsync(out);
            }
            // From Android 12 a PendingIntent must state its mutability; mutable lets the
            // installer add its status extras to the broadcast.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            Intent intent = new Intent(ACTION_INSTALL_COMMIT).setPackage(context.getPackageName());
            // Using the session id as request code keeps the PendingIntents of different installs
            // apart, and setPackage limits the broadcast to this app.
            PendingIntent pending = PendingIntent.getBroadcast(context, sessionId, intent, flags);
            session.commit(pending.getIntentSender());
            LogUtil.i(TAG, "install committed: " + apkPath);
        } catch (Exception e) {
            LogUtil.e(TAG, "install " + apkPath + " failed: " + e.getMessage());
            if (session != null) {
                session.abandon();
            }
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}
