/*
 * Injects remote input by running the shell's input command with root. Each touch's press and
 * release become one swipe, and each key release becomes one keyevent.
 */
package com.brivatia.sunlogin.factory;

import android.os.SystemClock;

import com.brivatia.sunlogin.util.ShellProcess;

/**
 * Remote input through the root shell (type 1, the default).
 */
public class DefaultControlFactory implements IControlFactory {
    private static final DefaultControlFactory INSTANCE = new DefaultControlFactory();
    /**
     * Press position and time, kept between the down and up calls. The single shared instance
     * therefore tracks one touch at a time, and an up with no earlier down reuses whatever was
     * stored last.
     */
    private int downX, downY;
    private long downTime;

    private DefaultControlFactory() {
    }

    public static DefaultControlFactory getInstance() {
        return INSTANCE;
    }

    /** A touch is played on release: a swipe from where it went down, as long as it was held (a tap when it did not move). */
    @Override
    public void sendTouch(int x, int y, boolean down) {
        if (down) {
            downX = x;
            downY = y;
            downTime = SystemClock.uptimeMillis();
        } else {
            // Duration is the time held, at least 1 ms. Pressed at 1000 ms and released at 1250 ms
            // at the same point, it runs "input swipe x y x y 250".
            ShellProcess.executeCommandNoResult("input swipe " + downX + " " + downY + " " + x + " " + y + " "
                    + Math.max(1, SystemClock.uptimeMillis() - downTime), true);
        }
    }

    @Override
    public void sendKey(int keyCode, boolean down) {
        if (!down) {
            ShellProcess.executeCommandNoResult("input keyevent " + keyCode, true);
        }
    }
}
