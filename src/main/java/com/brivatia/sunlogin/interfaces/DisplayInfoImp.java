/*
 * Reports the default display's size, density and rotation. The window manager is queried again on
 * each call, so the values follow rotation and size changes.
 */
package com.brivatia.sunlogin.interfaces;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * The default display as the engine and the capturers see it: full size in pixels (system bars
 * included), density and rotation in degrees.
 */
public class DisplayInfoImp implements IDisplayInfo {
    private final Context mContext;

    public DisplayInfoImp(Context context) {
        // Keeps the application context, so holding this object does not keep an activity alive.
        mContext = context.getApplicationContext();
    }

    private Display getDisplay() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    private DisplayMetrics getMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the areas under the system bars, which the plain metrics leave
        // out.
        getDisplay().getRealMetrics(metrics);
        return metrics;
    }

    @Override
    public int getWidth() {
        return getMetrics().widthPixels;
    }

    @Override
    public int getHeight() {
        return getMetrics().heightPixels;
    }

    @Override
    public int getDensityDpi() {
        return getMetrics().densityDpi;
    }

    @Override
    public int getRotation() {
        // Turns Surface's rotation constants into degrees; any unknown value falls back to 0.
        switch (getDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
