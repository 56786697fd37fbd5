package com.brivatia.sunlogin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Results of the Samsung Knox license activation (KPE license, and the backwards compatible ELM
 * key on earlier devices), passed to the Knox screen.
 */
public class KnoxLicenseReceiver extends BroadcastReceiver {
    public static final String ACTION_KNOX_LICENSE_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
    public static final String ACTION_ELM_LICENSE_STATUS = "com.samsung.android.knox.intent.action.LICENSE_STATUS";
    public static final String EXTRA_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.LICENSE_STATUS";
    public static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE";

    public interface ILicenseListener {
        void onActivateLicense(boolean result, int errorCode);

        void onActivateCompatibleLicense(boolean result, int errorCode);
    }

    private static ILicenseListener listener;

    public static void setListener(ILicenseListener licenseListener) {
        listener = licenseListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || listener == null) {
            return;
        }
        int errorCode = intent.getIntExtra(EXTRA_LICENSE_ERROR_CODE, -1);
        boolean result = "success".equals(intent.getStringExtra(EXTRA_LICENSE_STATUS)) && errorCode == 0;
        if (ACTION_KNOX_LICENSE_STATUS.equals(intent.getAction())) {
            listener.onActivateLicense(result, errorCode);
        } else if (ACTION_ELM_LICENSE_STATUS.equals(intent.getAction())) {
            listener.onActivateCompatibleLicense(result, errorCode);
        }
    }
}
