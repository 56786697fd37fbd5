/*
 * Injects remote touches and keys through Knox remote injection, found by reflection on every
 * event. The class loads and runs on devices without Knox, where each event is only logged and
 * dropped.
 */
package com.brivatia.sunlogin.factory;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.LogUtil;

/**
 * Remote input through the Samsung input agent (type 2): Knox's remote injection, part of the
 * firmware of Knox devices and reached by name as util/KnoxUtils reaches Knox.
 */
public class SamsungControlFactory implements IControlFactory {
    private static final SamsungControlFactory INSTANCE = new SamsungControlFactory();
    /**
     * Time of the last press, reused as the down time of the matching release so both events
     * belong to one gesture.
     */
    private long downTime;

    private SamsungControlFactory() {
    }

    public static SamsungControlFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public void sendTouch(int x, int y, boolean down) {
        long now = SystemClock.uptimeMillis();
        if (down) {
            downTime = now;
        }
        // The MotionEvent carries the press time as its down time and the current time as its
        // event time, with meta state 0.
        inject("injectPointerEvent", MotionEvent.class, MotionEvent.obtain(downTime, now,
                down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, 0));
    }

    @Override
    public void sendKey(int keyCode, boolean down) {
        inject("injectKeyEvent", KeyEvent.class, new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode));
    }

    private static void inject(String method, Class<?> eventType, Object event) {
        try {
            // The whole lookup, from class to injection object, is repeated on every call. Any
            // failure, including a missing class or method, is caught as Throwable and logged,
            // never thrown to the caller.
            Class<?> edm = Class.forName("com.samsung.android.knox.EnterpriseDeviceManager");
            Object manager = edm.getMethod("getInstance", Context.class).invoke(null, ContextHolder.getContext());
            Object injection = edm.getMethod("getRemoteInjection").invoke(manager);
            injection.getClass().getMethod(method, eventType, boolean.class).invoke(injection, event, true);
        } catch (Throwable e) {
            LogUtil.i("SunloginClient", "[samsung] input dropped, no Knox remote injection: " + e);
        }
    }
}
