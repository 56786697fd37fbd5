package com.brivatia.sunlogin.util;

import android.graphics.Point;

public class UUProTransformUtils {
    private static int lastScreenWidth, lastScreenHeight, lastRotation;

    public static Point transformCoordinate(int value1, int value2, int rotation) {
        int x = value1;
        int y = value2;
        int width;
        int height;
        int screenWidth;
        int screenHeight;
        Point point;
        // The cached screen size is reused while the rotation stays the same
        if (rotation == 90) {
            width = (lastRotation == rotation) ? lastScreenWidth : UIUtils.getScreenWidthAbsolute(ContextHolder.getContext());
            height = (lastRotation == rotation) ? lastScreenHeight : UIUtils.getScreenHeightAbsolute(ContextHolder.getContext());
            screenWidth = width;
            screenHeight = height;
            point = new Point((int) (screenWidth * 1.0f / screenHeight * (screenHeight - y)), (int) (screenHeight * 1.0f / screenWidth * x));
        } else if (rotation == 180) {
            width = (lastRotation == rotation) ? lastScreenWidth : UIUtils.getScreenWidthAbsolute(ContextHolder.getContext());
            height = (lastRotation == rotation) ? lastScreenHeight : UIUtils.getScreenHeightAbsolute(ContextHolder.getContext());
            screenWidth = width;
            screenHeight = height;
            point = new Point(screenWidth - x, screenHeight - y);
        } else if (rotation == 270) {
            width = (lastRotation == rotation) ? lastScreenWidth : UIUtils.getScreenWidthAbsolute(ContextHolder.getContext());
            height = (lastRotation == rotation) ? lastScreenHeight : UIUtils.getScreenHeightAbsolute(ContextHolder.getContext());
            screenWidth = width;
            screenHeight = height;
            point = new Point((int) (screenWidth * 1.0f / screenHeight * y), (int) (screenHeight * 1.0f / screenWidth * (screenWidth - x)));
        } else {
            return new Point(x, y);
        }
        lastRotation = rotation;
        lastScreenWidth = screenWidth;
        lastScreenHeight = screenHeight;
        return point;
    }

}
