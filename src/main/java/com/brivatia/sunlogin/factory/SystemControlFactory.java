/*
 * Injects remote touches and keys with Instrumentation's synchronous send calls, which block until
 * the event is dispatched. The shared instance keeps the press time so that each release pairs
 * with its press.
 */
package com.brivatia.sunlogin.factory;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Remote input through the system-signed input injection (type 3).
 */
public class SystemControlFactory implements IControlFactory {
    private static final SystemControlFactory INSTANCE = new SystemControlFactory();
    private final Instrumentation instrumentation = new Instrumentation();
    /**
     * Press time of the current touch, given as the down time of both its down and up events.
     */
    private long downTime;

    private SystemControlFactory() {
    }

    public static SystemControlFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public void sendTouch(int x, int y, boolean down) {
        long now = SystemClock.uptimeMillis();
        if (down) {
            downTime = now;
        }
        instrumentation.sendPointerSync(MotionEvent.obtain(downTime, now,
                down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, 0));
    }

    @Override
    public void sendKey(int keyCode, boolean down) {
        instrumentation.sendKeySync(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode));
    }
}
