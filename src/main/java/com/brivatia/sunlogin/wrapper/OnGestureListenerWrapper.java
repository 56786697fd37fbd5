/*
 * Supplies do-nothing gesture callbacks, so a subclass of this abstract class overrides only the
 * gestures it needs.
 */
package com.brivatia.sunlogin.wrapper;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class OnGestureListenerWrapper implements GestureDetector.OnGestureListener {
    @Override
    public boolean onDown(MotionEvent e) {
        // Each boolean callback here returns false, reporting the event as not consumed to the
        // GestureDetector that calls it.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
