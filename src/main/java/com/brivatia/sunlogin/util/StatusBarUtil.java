/*
 * Every translucent mode starts from setTransparent, which makes the window draw under the status
 * bar and paints the bar black at the given alpha. The public methods then decide which views are
 * pushed clear of the bar, either by a top margin or by fitsSystemWindows insets. Icon colour is a
 * separate flag, toggled on the decor view without touching the other system UI flags. The bar
 * height comes from the platform dimension resource and is 0 where that resource is missing.
 */
package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Status bar helpers: content drawn behind a see-through status bar, and light/dark bar icons.
 */
public class StatusBarUtil {
    public static int getStatusBarHeight(Context context) {
        // Looked up by name in the android package; id 0 means not found, so callers get 0 and add
        // no offset.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Lets the page draw under the status bar, which is tinted black at the given alpha (0-255).
     * A given view is pushed down by the status bar height.
     */
    public static void setTranslucentForImageView(Activity activity, int alpha, View needOffsetView) {
        if (activity == null) {
            return;
        }
        setTransparent(activity, alpha);
        // Only views whose parent gives margin params can be shifted; any other view is left under
        // the bar.
        if (needOffsetView != null && needOffsetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            // Adds to the existing margin, so calling this twice for the same view shifts it by
            // twice the bar height.
            lp.topMargin += getStatusBarHeight(activity);
            needOffsetView.setLayoutParams(lp);
        }
    }

    /**
     * Same for a DrawerLayout page: the drawer panel runs under the status bar while the main
     * content keeps clear of it.
     */
    public static void setTranslucentForDrawerLayout(Activity activity, DrawerLayout drawerLayout, int alpha) {
        if (activity == null || drawerLayout == null) {
            return;
        }
        setTransparent(activity, alpha);
        // The root takes no inset padding, so the drawer panel can reach the top edge.
        drawerLayout.setFitsSystemWindows(false);
        View content = drawerLayout.getChildAt(0);
        if (content instanceof ViewGroup) {
            // Child 0 is the main content: it is padded by the inset and clips its children to
            // that padding, which keeps them off the status bar area.
            content.setFitsSystemWindows(true);
            ((ViewGroup) content).setClipToPadding(true);
        }
        View drawer = drawerLayout.getChildAt(1);
        if (drawer != null) {
            drawer.setFitsSystemWindows(false);
        }
        // Re-dispatches insets so the changed fitsSystemWindows values take effect on a page that
        // is already laid out.
        drawerLayout.requestApplyInsets();
    }

    /**
     * Dark status bar icons, for light pages (Android 6+).
     */
    public static void setLightMode(Activity activity) {
        setLightStatusBar(activity, true);
    }

    /**
     * Light status bar icons, for dark pages (Android 6+).
     */
    public static void setDarkMode(Activity activity) {
        setLightStatusBar(activity, false);
    }

    private static void setLightStatusBar(Activity activity, boolean light) {
        // The light status bar flag exists from Android 6 (M); on older versions the icons stay
        // unchanged.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // OR sets the bit and AND-NOT clears it, so other flags, such as the layout flags from
        // setTransparent, survive.
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    private static void setTransparent(Activity activity, int alpha) {
        Window window = activity.getWindow();
        // The bar colour only applies while the translucent status flag is off and the window
        // draws the system bar backgrounds, hence this pair of flag changes.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // The layout flags let content start at the top of the screen behind the bar, and keep the
        // layout stable when bars change.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Alpha is clamped to 0-255: 300 becomes 255 (opaque black) and -5 becomes 0 (fully
        // clear); e.g. 112 gives about 44% black.
        window.setStatusBarColor(Color.argb(Math.max(0, Math.min(255, alpha)), 0, 0, 0));
    }
}
