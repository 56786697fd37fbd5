/*
 * Records click events with the SensorsData SDK, packing category, action and label into one JSON
 * properties object under a single event name.
 */
package com.brivatia.sunlogin.google.analytics;

import android.app.Application;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click events (category, action, label), sent through the app's analytics SDK. Until the user has
 * accepted the privacy policy the SDK is not started and drops them.
 */
public class AnalyticsManager {
    private static final String EVENT_CLICK = "ClickEvent";

    private final Application application;

    public AnalyticsManager(Application application) {
        this.application = application;
    }

    public void sendClickEvent(String category, String action, String label) {
        try {
            // A JSONException from put is only printed, so a failed event is dropped without the
            // caller knowing.
            JSONObject properties = new JSONObject();
            properties.put("category", category);
            properties.put("action", action);
            properties.put("label", label);
            SensorsDataAPI.sharedInstance(application).track(EVENT_CLICK, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
