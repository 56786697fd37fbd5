// Test fixture: plays the Knox firmware's licence service, which util.KnoxUtils reaches by name. No licence
// key of this product exists here, so, as a licence server, it refuses every activation; the answer comes as
// the licence-status broadcast that receiver.KnoxLicenseReceiver reads.
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

import static com.brivatia.sunlogin.receiver.KnoxLicenseReceiver.ACTION_KNOX_LICENSE_STATUS;
import static com.brivatia.sunlogin.receiver.KnoxLicenseReceiver.EXTRA_LICENSE_ERROR_CODE;
import static com.brivatia.sunlogin.receiver.KnoxLicenseReceiver.EXTRA_LICENSE_STATUS;

public class KnoxEnterpriseLicenseManager {
    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context);
    }

    public void activateLicense(String key) {
        context.sendBroadcast(new Intent(ACTION_KNOX_LICENSE_STATUS).setPackage(context.getPackageName())
                .putExtra(EXTRA_LICENSE_STATUS, "fail").putExtra(EXTRA_LICENSE_ERROR_CODE, 1));
    }
}
