/*
 * Converts between dp and pixels using the display density, and reads the screen size in pixels.
 * It also measures text in pixels with a Paint, so a label can be offset from a number drawn at
 * another size. The two padding methods measure the given text and combine its bounds with those
 * that numW or numH take from a fixed 11-character sample at the number's size.
 */
package com.brivatia.auth.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {

        // If reading the density throws, the value comes back unchanged. Adding 0.5 before the int
        // cast rounds to nearest: for example, 10 dp at density 2.75 gives 27.5 + 0.5, which
        // becomes 28.
        float scale = 0;
        try {
            scale = context.getResources().getDisplayMetrics().density;

        } catch (Exception e) {
            return (int) dpValue;
        }

        return (int) (dpValue * scale + 0.5f);


    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(Context context, float pxValue) {
        float scale = 0;

        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) pxValue;
        }
        // Same rounding in reverse: 28 px at density 2.75 gives about 10.18, plus 0.5, cast to 10.
        return (int) (pxValue / scale + 0.5f);
    }

    /****
     * 手机宽度像素点
     */
    public static int getPhoneWidthPixels(Context c) {
        WindowManager manager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        // Without a WindowManager, the new metrics are returned without being filled.
        if (manager != null) {
            manager.getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }

    /****
     * 手机高度像素点
     */
    public static int getPhoneHeightPixels(Context c) {
        WindowManager manager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        if (manager != null) {
            manager.getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;
    }

    /***
     * 号码文字宽度加上 text 文字宽度（sp 字号）
     */
    public static float paddingLeft(Context context, int numberSize, String text, int textSize) {
        // Converts the sp text size to pixels with the display metrics, as numW does. The result
        // is the sample width plus this text's width, both in pixels.
        float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                context.getResources().getDisplayMetrics());
        Paint paint = new Paint();
        Rect bounds = new Rect();
        paint.setTextSize(value);
        paint.getTextBounds(text, 0, text.length(), bounds);
        return numW(context, numberSize) + bounds.width();
    }

    /**
     * Height of the sample number at numberSize minus text's height at textSize. This can be
     * negative when textSize is the larger size.
     */
    public static float paddingTop(Context context, int numberSize, String text, int textSize) {
        float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                context.getResources().getDisplayMetrics());
        Paint paint = new Paint();
        Rect bounds = new Rect();
        paint.setTextSize(value);
        paint.getTextBounds(text, 0, text.length(), bounds);
        return numH(context, numberSize) - bounds.height();
    }

    public static float numH(Context context, int numSize) {
        float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, numSize,
                context.getResources().getDisplayMetrics());
        Paint paint = new Paint();
        Rect bounds = new Rect();
        paint.setTextSize(value);
        // Measures all 11 characters of the fixed sample; numW below does the same but returns the
        // width.
        paint.getTextBounds("000****0000", 0, 11, bounds);
        return bounds.height();
    }

    public static float numW(Context context, int numSize) {
        float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, numSize,
                context.getResources().getDisplayMetrics());
        Paint paint = new Paint();
        Rect bounds = new Rect();
        paint.setTextSize(value);
        paint.getTextBounds("000****0000", 0, 11, bounds);
        return bounds.width();
    }

}
