/*
 * Each start wakes the screen with a short timed wake lock. Only the first start of a service life
 * disables the keyguard, through a KeyguardLock kept in a field, and onDestroy re-enables it. The
 * keyguard therefore stays off from the first start until the service stops.
 */
package com.brivatia.sunlogin.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Started when a remote desktop connects while the screen is off: turns the screen on and keeps
 * the keyguard away until the service is stopped.
 */
public class ScreenAndLockService extends Service {
    private static final long WAKE_TIME_MS = 5000L;
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Sunlogin:ScreenOn");
            // The timed acquire releases itself after 5 s, so no release call is needed.
            // ON_AFTER_RELEASE keeps the screen on a little longer after that.
            wakeLock.acquire(WAKE_TIME_MS);
        }
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Only the first start disables the keyguard. Later starts reuse the held lock, so the
        // single reenable in onDestroy undoes it.
        if (km != null && keyguardLock == null) {
            keyguardLock = km.newKeyguardLock("Sunlogin:Keyguard");
            keyguardLock.disableKeyguard();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        super.onDestroy();
    }
}
