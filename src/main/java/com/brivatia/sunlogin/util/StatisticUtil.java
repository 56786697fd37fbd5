/*
 * Sends every UI interaction as one custom event, with screen, element and optional content
 * carried as properties, so reports must filter by those properties rather than by event name.
 * showSupportWebView ties a WebView to the same SDK instance.
 */
package com.brivatia.sunlogin.util;

import android.webkit.WebView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen/element events sent through SensorsData (see SensorDataAnalytics for the set-up).
 */
public class StatisticUtil {
    private static final String EVENT_ELEMENT_CLICK = "ElementClick";

    public static void sendSensorEvent(String screen, String element) {
        sendSensorEvent(screen, element, null);
    }

    public static void sendSensorEvent(String screen, String element, String content) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("screen_name", screen);
            properties.put("element_name", element);
            // Null content leaves the property out entirely instead of sending an empty value.
            if (content != null) {
                properties.put("element_content", content);
            }
            SensorsDataAPI.sharedInstance().track(EVENT_ELEMENT_CLICK, properties);
        } catch (JSONException e) {
            // Only errors while building the JSON are caught, and the event is then dropped.
            LogUtil.e("StatisticUtil", "sendSensorEvent: " + e.getMessage());
        }
    }

    /**
     * Lets the page's JavaScript SDK send its events through the app's SDK.
     */
    public static void showSupportWebView(WebView webView) {
        SensorsDataAPI.sharedInstance().showUpWebView(webView, true);
    }
}
