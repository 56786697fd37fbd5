/*
 * Callbacks for forwarding presses, scrolls with their position and delay, and key codes.
 */
package com.brivatia.sunlogin.listeners;

public interface AccessTouchEvent {

    void onEventPress(float x, float y, long delayTime);

    void onScroll(float distanceX, float distanceY, float x, float y, int delayTime);

    void onKeyCodeEvent(int keyCode);
}
