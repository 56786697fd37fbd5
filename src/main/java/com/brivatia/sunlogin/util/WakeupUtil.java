/*
 * Holds one partial CPU wake lock and one full Wi-Fi lock made from the given context, and takes
 * or releases both together. Each acquire and release checks isHeld first, so repeated acquires
 * keep a single hold and a release with nothing held only logs. There is no timed release, so
 * every acquire must be matched by releaseLock. The static helpers build new wake locks that this
 * instance does not track.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class WakeupUtil {
    public final static String LOG_TAG = "Wake Lock Test";
    private static final String WAKE_LOCK_TAG = "SunloginWakeLockTag";
    private static final String WIFI_LOCK_TAG = "SunloginWifiLockTag";
    private PowerManager.WakeLock wakeLock = null;
    private WifiManager.WifiLock wifiLock = null;
    private PowerManager mPowerManager = null;

    public WakeupUtil(Context context){

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // Reference counted, so each acquire needs its own release; the isHeld check before
            // acquiring keeps the count at one.
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_TAG);
            wifiLock.setReferenceCounted(true);
        }

        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (mPowerManager != null) {
            // Stays null if the power service is missing; every later call checks for that before
            // touching the lock.
            wakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    WAKE_LOCK_TAG);
        }
    }

    public void tryAcquireLock() {
        // Only take the locks while the screen is off
        if (mPowerManager != null){
            boolean isScreenOn = mPowerManager.isScreenOn();
            if (!isScreenOn) {
                // Both are taken, not just one, so the CPU and the Wi-Fi link stay up together
                // while the screen is off.
                acquireWakeLock();
                acquireWifiLock();
            }
        }

    }

    public void acquireLock() {
        acquireWakeLock();
        acquireWifiLock();
    }

    public void releaseLock() {
        releaseWakeLock();
        releaseWifiLock();
    }

    /**
     * Package-private so code in this package can take the wake lock alone. The else branch also
     * runs when the lock could not be created, and logs the same message.
     */
    void acquireWakeLock() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
            LogUtil.i("SunloginClient", "Wake Lock successfully acquired");
        } else {
            LogUtil.i("SunloginClient", "Wake Lock is already acquired");
        }
    }

    /**
     * Also logs "not acquired" when the lock is null, so the message alone does not tell the two
     * cases apart.
     */
    void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            LogUtil.i("SunloginClient", "Wake Lock successfully released");
        } else {
            LogUtil.i("SunloginClient", "Wake Lock is not acquired");

        }
    }

    void acquireWifiLock() {
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
            LogUtil.i("SunloginClient", "Wifi Lock successfully acquired");
        } else {
            LogUtil.i("SunloginClient", "Wifi Lock is already acquired");
        }
    }

    void releaseWifiLock() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            LogUtil.i("SunloginClient", "Wifi Lock successfully released");
        } else {
            LogUtil.i("SunloginClient", "Wifi Lock is not acquired");
        }
    }

    /**
     * Makes a new lock on each call; ON_AFTER_RELEASE keeps the screen lit a little longer after
     * release. The caller owns acquire and release, and gets null when the power service is
     * missing.
     */
    @SuppressWarnings("deprecation")
    public static PowerManager.WakeLock getWakeLock(Context context) {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "WakeupReceiver");
        }
        return null;
    }

    /**
     * Same, using the shared context from ContextHolder.
     */
    public static PowerManager.WakeLock getWakeLock() {
        return getWakeLock(ContextHolder.getContext());
    }

}
