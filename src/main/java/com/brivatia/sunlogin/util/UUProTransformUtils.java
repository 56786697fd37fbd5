/*
 * Maps a touch point given in a rotated frame back to screen coordinates for rotations of 90, 180
 * and 270, scaling by the screen's width-to-height ratio on the quarter turns. The absolute screen
 * size is cached in static fields together with the rotation it was read for, and all callers
 * share that cache.
 */
package com.brivatia.sunlogin.util;

import android.graphics.Point;

public class UUProTransformUtils {
    /**
     * All start at zero, and rotation 0 takes the early return, so the first rotated call always
     * reads the real size.
     */
    private static int lastScreenWidth, lastScreenHeight, lastRotation;

    public static Point transformCoordinate(int x, int y, int rotation) {
        int screenWidth;
        int screenHeight;
        Point point;
        // The cached screen size is reused while the rotation stays the same
        if (rotation == 90) {
            screenWidth = (lastRotation == rotation) ? lastScreenWidth : UIUtils.getScreenWidthAbsolute(ContextHolder.getContext());
            screenHeight = (lastRotation == rotation) ? lastScreenHeight : UIUtils.getScreenHeightAbsolute(ContextHolder.getContext());
            // Example with a 1080 by 2340 screen, x 100, y 340: new x is 1080/2340 × (2340 − 340)
            // = 923, new y is 2340/1080 × 100 = 216 after truncation.
            point = new Point((int) (screenWidth * 1.0f / screenHeight * (screenHeight - y)), (int) (screenHeight * 1.0f / screenWidth * x));
        } else if (rotation == 180) {
            screenWidth = (lastRotation == rotation) ? lastScreenWidth : UIUtils.getScreenWidthAbsolute(ContextHolder.getContext());
            screenHeight = (lastRotation == rotation) ? lastScreenHeight : UIUtils.getScreenHeightAbsolute(ContextHolder.getContext());
            point = new Point(screenWidth - x, screenHeight - y);
        } else if (rotation == 270) {
            screenWidth = (lastRotation == rotation) ? lastScreenWidth : UIUtils.getScreenWidthAbsolute(ContextHolder.getContext());
            screenHeight = (lastRotation == rotation) ? lastScreenHeight : UIUtils.getScreenHeightAbsolute(ContextHolder.getContext());
            point = new Point((int) (screenWidth * 1.0f / screenHeight * y), (int) (screenHeight * 1.0f / screenWidth * (screenWidth - x)));
        } else {
            // Any other value, 0 included, returns the point as given and leaves the cache
            // untouched.
            return new Point(x, y);
        }
        lastRotation = rotation;
        lastScreenWidth = screenWidth;
        lastScreenHeight = screenHeight;
        return point;
    }

}
