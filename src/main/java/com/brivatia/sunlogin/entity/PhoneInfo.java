/*
 * Snapshot of build and display facts taken at construction, and formatted by toString as one log
 * line. The Build values are read as the fields initialize. The screen string is width x height @
 * dpi in the current orientation, for example 1080x2340@440 in portrait, so it differs after
 * rotation.
 */
package com.brivatia.sunlogin.entity;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.brivatia.sunlogin.util.UIUtils;

/**
 * Device and app description written to the log at start.
 */
public class PhoneInfo {
    private final String manufacturer = Build.MANUFACTURER;
    private final String model = Build.MODEL;
    private final String release = Build.VERSION.RELEASE;
    private final int sdk = Build.VERSION.SDK_INT;
    private final String screen;
    private final String appVersion;

    public PhoneInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screen = dm.widthPixels + "x" + dm.heightPixels + "@" + dm.densityDpi;
        appVersion = UIUtils.getAppVersionName(context);
    }

    @Override
    public String toString() {
        return "PhoneInfo{manufacturer=" + manufacturer + ", model=" + model + ", android=" + release
                + " (sdk " + sdk + "), screen=" + screen + ", appVersion=" + appVersion + "}";
    }
}
