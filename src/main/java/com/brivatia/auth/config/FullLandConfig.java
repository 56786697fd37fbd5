/*
 * Builds the full-screen landscape login page. configAuthPage clears earlier custom registrations,
 * chooses how landscape orientation is applied, computes vertical offsets from the screen height
 * and hands an AuthUIConfig to the helper. On API 26 it also changes the host activity's requested
 * orientation and saves the old one, and onResume puts that saved value back, so the two methods
 * work as a pair.
 */
package com.brivatia.auth.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.brivatia.auth.listener.IPageUIClickListener;

/**
 * Description 全屏横屏
 */
public class FullLandConfig extends BaseUIConfig {

    /**
     * Requested orientation of the host activity before configAuthPage changed it; written and
     * read only on API 26.
     */
    private int mOldScreenOrientation;

    public FullLandConfig(Activity activity, PhoneNumberAuthHelper phoneNumberAuthHelper) {
        super(activity, phoneNumberAuthHelper);
    }

    /**
     * 全屏横屏样式
     */
    @Override
    public void configAuthPage(PageAttributes attributes, IPageUIClickListener actionListener) {
        // Removing earlier XML and view registrations keeps controls registered by another style
        // off this page.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();

        int screenOrientation;
        // Android 8.0 上由当前页面设置横屏，授权页跟随当前页面方向
        if (Build.VERSION.SDK_INT == 26) {
            // The current orientation is saved first so onResume can restore it;
            // SCREEN_ORIENTATION_BEHIND makes the page take the orientation of the activity
            // beneath it, which was just set to landscape.
            mOldScreenOrientation = mActivity.getRequestedOrientation();
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        // Screen size is refreshed for the chosen orientation before mScreenHeightDp is read
        // below.
        updateScreenSize(screenOrientation);
        // One tenth of the height left after 50 dp; for mScreenHeightDp 410, h is 36, giving logo
        // 18, slogan 72, number 100, login button 144 with height 43, and switch 198.
        int h = (mScreenHeightDp - 50) / 10;

        // The login button is fixed at 339 dp wide with side margins computed from
        // mScreenHeightDp, e.g. (410 - 339) / 2 = 35, and the page animations use fixed names
        // instead of attributes.
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder()
                .setPageBackgroundPath(attributes.getPageBackgroundPath())
                .setNavColor(getColor(attributes.getNavColor()))
                .setNavReturnHidden(false)
                .setNavText(getStringFromResId(attributes.getNavTitleText()))
                .setNavTextColor(getColor(attributes.getNavTitleTextColorId()))
                .setNavTextSizeDp(attributes.getNavTitleTextSizeDp())
                .setStatusBarColor(getColor(attributes.getNavColor()))
                .setLogoWidth(50)
                .setLogoHeight(50)
                .setLogoOffsetY((int) (h * 0.5))
                .setLogoImgPath(attributes.getAppLogo())
                .setSloganHidden(false)
                .setSloganOffsetY(h * 2)
                .setSloganText(getStringFromResId(attributes.getServerProviderText()))
                .setSloganTextColor(getColor(attributes.getServerProviderTextColorId()))
                .setSloganTextSizeDp(attributes.getServerProviderTextSizeDp())
                .setNumFieldOffsetY((int) (h * 2.8))
                .setNumberColor(getColor(attributes.getPhoneNumColorId()))
                .setNumberSizeDp(attributes.getPhoneNumSizeDp())
                .setSwitchAccHidden(false)
                .setSwitchOffsetY((int) (h * 5.5))
                .setLogBtnOffsetY(h * 4)
                .setLogBtnHeight((int) (h * 1.2))
                .setLogBtnMarginLeftAndRight((mScreenHeightDp - 339) / 2)
                .setPrivacyMargin(115)
                .setLogBtnWidth(339)
                .setLogBtnBackgroundPath(attributes.getLogBtnBackgroundPath())
                .setLogBtnText(getStringFromResId(attributes.getLoginBtnText()))
                .setLogBtnTextSizeDp(attributes.getLoginBtnSizeDp())
                .setLogBtnTextColor(getColor(attributes.getLoginBtnColorId()))
                .setCheckboxHidden(true)
                .setCheckboxHidden(true)
                .setPrivacyBefore(getStringFromResId(attributes.getAgreePrivacyTip()))
                .setAppPrivacyOne(getString(getStringFromResId(attributes.getPrivacyTip())), attributes.getPrivacyUrl())
                .setAppPrivacyColor(getColor(attributes.getAgreePrivacyTipColorId()), getColor(attributes.getPrivacyTipColorId()))
                .setLogBtnToastHidden(false)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setPageBackgroundPath("page_background_color")
                .setLogBtnBackgroundPath("login_btn_bg")
                .setScreenOrientation(screenOrientation);


        // Handing the built config to the helper is the only output of this method.
        mAuthHelper.setAuthUIConfig(builder.create());
    }

    /**
     * 关闭授权页
     */
    @Override
    public void quitLoginPage() {
        mAuthHelper.quitLoginPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only on API 26, where configAuthPage saved it, and only when it differs, avoiding a
        // needless orientation request.
        if (Build.VERSION.SDK_INT == 26 && mOldScreenOrientation != mActivity.getRequestedOrientation()) {
            mActivity.setRequestedOrientation(mOldScreenOrientation);
        }

    }
}
