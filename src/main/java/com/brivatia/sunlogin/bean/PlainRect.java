/*
 * Immutable integer rectangle with an inclusive hit test. Example: PlainRect(0,0,10,10) contains
 * (10,10) and (0,5) but not (11,5). A null point or rectangle is never inside, and when left >
 * right every point is outside.
 */
package com.brivatia.sunlogin.bean;

import android.graphics.Point;

/**
 * Rectangle whose edges count as inside.
 */
public class PlainRect {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public PlainRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static boolean isInside(Point point, PlainRect rect) {
        if (point == null || rect == null) {
            return false;
        }
        return point.x >= rect.left && point.x <= rect.right
                && point.y >= rect.top && point.y <= rect.bottom;
    }
}
