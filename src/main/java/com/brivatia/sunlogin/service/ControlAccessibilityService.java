/*
 * Keeps the one connected accessibility service in a static field so other code can reach it, and
 * reports connect and disconnect to a single registered state listener. Remote touches arrive in
 * down/up pairs through dispatchTouch. A down only records the position and time, and the matching
 * up turns the pair into one gesture stroke. The listener only hears a connect if it is set before
 * the service connects, because onServiceConnected is the only place that call is made.
 */
package com.brivatia.sunlogin.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Intent;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * The app's accessibility service, in the process of BlackScreenConnService: that service shows the
 * black mask through it and passes on the remote input of AccessibilityServiceControlFactory, and
 * its listeners hear when this service connects and disconnects.
 */
public class ControlAccessibilityService extends AccessibilityService {
    private static ControlAccessibilityService instance;
    private static AccessibilityManager.AccessibilityStateChangeListener connectionListener;
    /**
     * Start of the pending touch. A down writes it and the next up reads it, so a second down
     * before an up overwrites the first.
     */
    private int downX, downY;
    private long downTime;

    /** The connected service, or null. */
    public static ControlAccessibilityService getInstance() {
        return instance;
    }

    static void setConnectionListener(AccessibilityManager.AccessibilityStateChangeListener listener) {
        connectionListener = listener;
    }

    @Override
    protected void onServiceConnected() {
        instance = this;
        if (connectionListener != null) {
            connectionListener.onAccessibilityStateChanged(true);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Cleared before the listener runs, so a listener that calls getInstance already sees
        // null.
        instance = null;
        if (connectionListener != null) {
            connectionListener.onAccessibilityStateChanged(false);
        }
        return super.onUnbind(intent);
    }

    /** A touch is dispatched on release: one stroke from where it went down, as long as it was held. */
    void dispatchTouch(int x, int y, boolean down) {
        if (down) {
            downX = x;
            downY = y;
            downTime = SystemClock.uptimeMillis();
            return;
        }
        Path path = new Path();
        path.moveTo(downX, downY);
        path.lineTo(x, y);
        // The held time is clamped between 1 ms, because a stroke needs a positive duration, and
        // the platform's gesture limit. Example: a down at 1000 ms and an up at 1250 ms give a 250
        // ms stroke, and an up in the same millisecond gives 1 ms.
        long duration = Math.min(Math.max(1, SystemClock.uptimeMillis() - downTime), GestureDescription.getMaxGestureDuration());
        dispatchGesture(new GestureDescription.Builder()
                .addStroke(new GestureDescription.StrokeDescription(path, 0, duration)).build(), null, null);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
