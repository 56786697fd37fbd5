/*
 * Builds a floating view of 88 by 90 dp on the first show and keeps it in this instance, so later
 * shows only make it visible again. Placement waits until the view is laid out, then pins it to
 * the right edge at a stored vertical offset; hiding only switches visibility.
 */
package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.brivatia.sunlogin.widget.UUProView;

public class UUProViewUtils {

    /**
     * Created once and kept; the parent passed on later calls is not used.
     */
    private UUProView uuProView;

    public void showUUProView(ViewGroup parent , Activity activity , UUProView.OnUUClickListener onUUClickListener){
        if (uuProView == null) {
            uuProView = new UUProView(activity);
            uuProView.setOnUUClickListener(onUUClickListener);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(UIUtils.dp2px(88 , activity),
                    UIUtils.dp2px(90, activity));
            uuProView.setLayoutParams(layoutParams);
            parent.removeView(uuProView);
            parent.addView(uuProView);
            // Posting defers placement until after layout; called directly, width and height would
            // still be 0 and the fixed fallback would apply.
            uuProView.post(() -> setUUProViewLocation(activity));
        }

        if(uuProView.getVisibility() == View.GONE){
            uuProView.setVisibility(View.VISIBLE);
        }
        // Sent on every call, including calls that only re-show an existing view.
        StatisticUtil.sendSensorEvent("\u4e3b\u754c\u9762", "\u4e3b\u754c\u9762_uupro\u6d6e\u7a97");
    }

    public void setUUProViewLocation(Activity activity) {
        if (uuProView == null) {
            return;
        }
        // Before layout the size is zero, so a fixed 100 dp offset on both axes is used.
        if(uuProView.getWidth() == 0 || uuProView.getHeight() == 0){
            uuProView.setTranslationX(UIUtils.dp2px(100, activity));
            uuProView.setTranslationY(UIUtils.dp2px(100, activity));
        }else {
            uuProView.setTranslationX(UIUtils.getScreenWidth(activity) - uuProView.getWidth());
            // Defaults to 100 when nothing is stored; it marks the bottom edge of the view, since
            // the height is subtracted below.
            int translationY = SPUtils.getInt("TARGET_VIEW_Y", 100, activity);
            int orientation = activity.getResources().getConfiguration().orientation;
            // Only in landscape is the offset clamped, e.g. a stored 1800 on a 1080-high screen
            // becomes 1080, and the view then sits at 1080 minus its height.
            if ((orientation == Configuration.ORIENTATION_LANDSCAPE)
                    && (translationY > UIUtils.getScreenHeight(activity))) {
                translationY = UIUtils.getScreenHeight(activity);
            }
            translationY = translationY - uuProView.getHeight();
            uuProView.setTranslationY(translationY);
        }
    }

    public void hideUUProView() {
        if (uuProView != null && uuProView.getVisibility() == View.VISIBLE) {
            uuProView.setVisibility(View.GONE);
        }
    }

}
