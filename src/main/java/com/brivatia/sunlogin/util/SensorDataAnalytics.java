/*
 * Configures the analytics SDK once at start-up and can switch collection on later. initAnalytics
 * builds the options from the manifest server setting and enables automatic start, end and click
 * events. It starts the SDK with collection off when consent is missing. startAnalytics then
 * enables collection on the shared instance that initAnalytics created.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

/**
 * SensorsData analytics set-up. The receiving server is a setting: the manifest meta-data
 * SENSORS_SERVER_URL; without it events are kept on the device and not sent.
 * Until the user accepts the privacy policy nothing is collected (startAnalytics turns it on).
 */
public class SensorDataAnalytics {
    private static final String META_SERVER_URL = "SENSORS_SERVER_URL";

    public static void initAnalytics(Context context, boolean allowPrivacyPolicy) {
        SAConfigOptions options = new SAConfigOptions(TruckMessageUtils.getMetaData(context, META_SERVER_URL));
        // The event types are bit flags OR'd together; all other automatic types stay off.
        options.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_START
                | SensorsAnalyticsAutoTrackEventType.APP_END
                | SensorsAnalyticsAutoTrackEventType.APP_CLICK);
        if (!allowPrivacyPolicy) {
            // Applied before the SDK starts, so not even the first automatic events are collected.
            options.disableDataCollect();
        }
        SensorsDataAPI.startWithConfigOptions(context, options);
    }

    /**
     * Starts collecting once the privacy policy has been accepted.
     */
    public static void startAnalytics() {
        SensorsDataAPI.sharedInstance().enableDataCollect();
    }
}
