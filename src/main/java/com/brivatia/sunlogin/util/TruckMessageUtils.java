/*
 * Fronts two analytics SDKs. Umeng page, event and account calls pass through only after
 * initTruckMessage has found an app key and set started; before that they are silently dropped.
 * SensorsData user login and logout go through regardless. getMetaData is the shared reader for
 * manifest settings, also used by SensorDataAnalytics for its server address.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

/**
 * Event tracking through Umeng analytics. The app key, channel and message secret are settings:
 * the manifest meta-data UMENG_APPKEY, UMENG_CHANNEL and UMENG_MESSAGE_SECRET. Umeng is started
 * only after privacy consent (AppHelp) and with a key; until then its events are not recorded.
 */
public class TruckMessageUtils {
    private static final String TAG = "TruckMessageUtils";
    private static final String EVENT_REGISTER = "__register";
    /**
     * Volatile because init and the event calls can run on different threads; once true it is
     * never reset in this class.
     */
    private static volatile boolean started;

    public static void initTruckMessage(Context context) {
        String appKey = getMetaData(context, "UMENG_APPKEY");
        // Without a key nothing is initialised and started stays false, so every Umeng call below
        // does nothing.
        if (TextUtils.isEmpty(appKey)) {
            LogUtil.i(TAG, "no UMENG_APPKEY set, Umeng analytics not started");
            return;
        }
        // Channel and secret are null when their meta-data is absent and are passed on as they
        // are.
        UMConfigure.init(context, appKey, getMetaData(context, "UMENG_CHANNEL"),
                UMConfigure.DEVICE_TYPE_PHONE, getMetaData(context, "UMENG_MESSAGE_SECRET"));
        started = true;
    }

    public static void onEvent(Context context, String eventId) {
        if (started) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    public static void onPageStart(String page) {
        if (started) {
            MobclickAgent.onPageStart(page);
        }
    }

    public static void onPageEnd(String page) {
        if (started) {
            MobclickAgent.onPageEnd(page);
        }
    }

    /**
     * Ties the analytics visitor to the signed-in user id (SensorsData login).
     */
    public static void onProfileLogin(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            // Not gated by started: this reaches SensorsData even when Umeng is off.
            SensorsDataAPI.sharedInstance().login(userId);
        }
    }

    /**
     * Umeng account statistics: the account that signed in.
     */
    public static void onProfileSignIn(String user) {
        if (started && !TextUtils.isEmpty(user)) {
            MobclickAgent.onProfileSignIn(user);
        }
    }

    public static void onProfileSignOff() {
        if (started) {
            MobclickAgent.onProfileSignOff();
        }
        // Always runs, so the analytics user is logged out even when Umeng never started.
        SensorsDataAPI.sharedInstance().logout();
    }

    /**
     * Umeng's register event for a newly registered account.
     */
    public static void register(String account) {
        Context context = ContextHolder.getContext();
        if (!started || context == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The account is sent under the key userid, the event's only property.
        map.put("userid", account);
        MobclickAgent.onEvent(context, EVENT_REGISTER, map);
    }

    /**
     * A string meta-data value of the app's manifest, or null.
     */
    static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString gives null for a key holding a non-string value, such as a number;
            // any lookup failure, including a null context, also ends in the catch and yields
            // null.
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (Exception e) {
            return null;
        }
    }
}
