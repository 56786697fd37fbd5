/*
 * Decides whether this device can use Knox and tracks the Knox activation steps. The Knox API
 * level is read once by reflection and cached, and the support and version checks derive from it,
 * with level 0 meaning no Knox. Device admin is requested through the system admin screen, and the
 * licenses are activated by reflection on the Knox license managers. The outcome is kept as two
 * boolean preferences, written through setLicenseActive and setCompatibleLicenseActive and read
 * together by isLicenseActive.
 */
package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.brivatia.sunlogin.receiver.KnoxAdminReceiver;

/**
 * Samsung Knox no-root control: device admin plus Knox license activation. The Knox classes are
 * part of the firmware of Knox devices and are reached by name; elsewhere they are absent and the
 * device counts as not supporting Knox. Activation results arrive in KnoxAdminReceiver /
 * KnoxLicenseReceiver.
 */
public class KnoxUtils {
    private static final String TAG = "SunloginClient";
    private static final int REQUEST_CODE_ADMIN = 11;
    private static final String KEY_LICENSE_ACTIVE = "knox_license_active";
    private static final String KEY_COMPATIBLE_LICENSE_ACTIVE = "knox_compatible_license_active";
    /** Knox API level of Knox 2.8; earlier devices also need the backwards compatible (ELM) key. */
    private static final int KNOX_2_8 = 23;
    /** Lowest Knox API level this flow supports. */
    private static final int MIN_KNOX_API_LEVEL = 17;
    /** The vendor's license keys are not part of this tree; Knox answers an empty key with a failure. */
    private static final String KPE_LICENSE_KEY = "";
    private static final String BACKWARDS_COMPATIBLE_KEY = "";

    /**
     * Null until the first check, afterwards the cached level, so the reflection lookup runs once
     * per process unless checkDeviceSupport is called again.
     */
    private static Integer sKnoxApiLevel;

    /**
     * Reads the device's Knox API level once (0 when the device has no Knox).
     */
    public static void checkDeviceSupport() {
        int level = 0;
        // Class.forName throws where the Knox classes are absent, and catching Throwable also
        // covers a missing method or a failed invoke, so every such case leaves level at 0.
        try {
            Class<?> edm = Class.forName("com.samsung.android.knox.EnterpriseDeviceManager");
            level = (Integer) edm.getMethod("getAPILevel").invoke(null);
        } catch (Throwable e) {
            LogUtil.i(TAG, "[samsung] Knox not available: " + e);
        }
        sKnoxApiLevel = level;
        LogUtil.i(TAG, "[samsung] Knox API level " + level);
    }

    /**
     * Runs checkDeviceSupport lazily, which always assigns sKnoxApiLevel, so the unboxing in the
     * return never meets null.
     */
    private static int getKnoxApiLevel() {
        if (sKnoxApiLevel == null) {
            checkDeviceSupport();
        }
        return sKnoxApiLevel;
    }

    public static boolean isSupportSamsungSdk() {
        // Both parts are needed: a device from another manufacturer reports false even if the Knox
        // classes were found.
        return ManufacturerUtils.isSamsung() && getKnoxApiLevel() > 0;
    }

    public static boolean checkApiLevel() {
        return getKnoxApiLevel() >= MIN_KNOX_API_LEVEL;
    }

    public static boolean isEarlierDevice() {
        // For example, level 20 is earlier and 23 or above is not; level 0 also counts as earlier,
        // so without Knox isLicenseActive would need both flags.
        return getKnoxApiLevel() < KNOX_2_8;
    }

    public static boolean isAdminActive(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isAdminActive(new ComponentName(context, KnoxAdminReceiver.class));
    }

    /**
     * Asks the user to make the app a device admin (request code 11).
     */
    public static void activateDevice(Activity activity) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(activity, KnoxAdminReceiver.class));
        activity.startActivityForResult(intent, REQUEST_CODE_ADMIN);
    }

    public static void activateLicense(Activity activity) {
        activate(activity, "com.samsung.android.knox.license.KnoxEnterpriseLicenseManager", KPE_LICENSE_KEY);
    }

    public static void activateBackwardsCompatibleKey(Context context) {
        activate(context, "com.samsung.android.knox.license.EnterpriseLicenseManager", BACKWARDS_COMPATIBLE_KEY);
    }

    /**
     * Looks up managerClass, calls its static getInstance(Context) and then activateLicense(key)
     * on the result. Nothing is returned to the caller: a missing class, method or a failing call
     * is only logged.
     */
    private static void activate(Context context, String managerClass, String key) {
        try {
            Class<?> cls = Class.forName(managerClass);
            // The application context is passed, so the calling activity itself is never handed to
            // the manager.
            Object manager = cls.getMethod("getInstance", Context.class).invoke(null, context.getApplicationContext());
            cls.getMethod("activateLicense", String.class).invoke(manager, key);
        } catch (Throwable e) {
            LogUtil.e(TAG, "[samsung] license activation failed: " + e);
        }
    }

    /**
     * On earlier devices the backwards compatible key has to be active as well.
     */
    public static boolean isLicenseActive(Context context) {
        // Example: level 20 with both flags true gives true, and with only the first flag it gives
        // false; level 25 needs only the first flag. A false first flag is returned at once
        // without reading the second.
        boolean active = SPUtils.getBoolean(KEY_LICENSE_ACTIVE, false, context);
        if (active && isEarlierDevice()) {
            active = SPUtils.getBoolean(KEY_COMPATIBLE_LICENSE_ACTIVE, false, context);
        }
        return active;
    }

    public static void setLicenseActive(boolean active, Context context) {
        SPUtils.putBoolean(KEY_LICENSE_ACTIVE, active, context);
    }

    public static void setCompatibleLicenseActive(boolean active, Context context) {
        SPUtils.putBoolean(KEY_COMPATIBLE_LICENSE_ACTIVE, active, context);
    }
}
