/*
 * Builds and drives the one-key login page style. init picks a subclass by type, and that
 * subclass's configAuthPage applies the styles. Every SDK call (environment check, hiding the
 * loading view, closing the page) goes through the PhoneNumberAuthHelper given at construction, so
 * the helper must be set before any of them. updateScreenSize fills mScreenHeightDp for the
 * subclasses to lay out against.
 */
package com.brivatia.auth.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.brivatia.auth.constant.Constant;
import com.brivatia.auth.listener.IPageUIClickListener;

/**
 * Base of the one-key login page styles: holds the SDK helper and the screen size the styles
 * lay out against.
 */
public abstract class BaseUIConfig {
    public Context mContext;
    public Activity mActivity;
    public PhoneNumberAuthHelper mAuthHelper;
    public int mScreenHeightDp;

    /**
     * Leaves context, activity and helper null, so the SDK calls and resource helpers throw
     * NullPointerException until those fields are assigned.
     */
    public BaseUIConfig() {
    }

    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mActivity = activity;
        // The activity also serves as the Context for resources and strings.
        mContext = activity;
        mAuthHelper = authHelper;
    }

    public static BaseUIConfig init(int type, Activity activity, PhoneNumberAuthHelper authHelper) {
        // Only FULL_LAND gives landscape; every other value, including an unknown one, falls back
        // to portrait.
        if (type == Constant.FULL_LAND) {
            return new FullLandConfig(activity, authHelper);
        }
        return new FullPortConfig(activity, authHelper);
    }

    public abstract void configAuthPage(PageAttributes attributes, IPageUIClickListener actionListener);

    /**
     * Starts the SDK's environment check; the result comes back through the token listener.
     */
    public void checkLoginEnable() {
        mAuthHelper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);
    }

    public void hideLoading() {
        mAuthHelper.hideLoginLoading();
    }

    public void quitLoginPage() {
        mAuthHelper.quitLoginPage();
    }

    public void onResume() {
    }

    /**
     * Screen size in dp as the page will see it: the long side is the height in portrait, the
     * short side in landscape.
     */
    protected void updateScreenSize(int screenOrientation) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Example: 1080x2340 px at density 3.0 gives longDp 780 and shortDp 360, and the int casts
        // truncate any fraction.
        int longDp = (int) (Math.max(metrics.widthPixels, metrics.heightPixels) / metrics.density);
        int shortDp = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
        // BEHIND follows the activity below, so the host activity's requested orientation is used
        // instead; with no activity, BEHIND counts as portrait.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND && mActivity != null) {
            screenOrientation = mActivity.getRequestedOrientation();
        }
        boolean land = screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        // Every other orientation, including unspecified and sensor, takes the long side, so a
        // phone held sideways with an unspecified orientation still gets the portrait height.
        mScreenHeightDp = land ? shortDp : longDp;
    }

    protected int getColor(int colorId) {
        return mContext.getResources().getColor(colorId);
    }

    protected String getStringFromResId(int stringId) {
        return mContext.getString(stringId);
    }

    /**
     * Null-safe text for the SDK's builders.
     */
    protected String getString(String text) {
        return text == null ? "" : text;
    }
}
