package com.brivatia.sunlogin.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * Full screen size in pixels in the current orientation, system bars included.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize, unlike getSize, does not subtract the bar areas, and width and height swap
        // when the screen rotates.
        wm.getDefaultDisplay().getRealSize(point);
        return point;
    }
}
