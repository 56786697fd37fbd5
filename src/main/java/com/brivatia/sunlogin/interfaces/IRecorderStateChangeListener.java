/*
 * Told when ScreenCapture starts its capture and when it stops.
 */
package com.brivatia.sunlogin.interfaces;

public interface IRecorderStateChangeListener {
    void onStartCapture();

    void onStopCapture();
}
