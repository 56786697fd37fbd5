/*
 * Builds the full-screen portrait login page and relays its clicks. configAuthPage computes
 * offsets from the screen height, optionally adds a custom layout whose listed views report
 * clicks, registers a custom switch-login text view next to the phone number, installs a cancel
 * handler and hands a portrait AuthUIConfig to the helper. The IPageUIClickListener passed in is
 * kept in a field for onClick and captured by the switch and cancel handlers, so configAuthPage
 * must run before any of those clicks occur.
 */
package com.brivatia.auth.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.brivatia.auth.listener.IPageUIClickListener;
import com.brivatia.auth.util.DisplayUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * Description 全屏竖屏样式
 */
public class FullPortConfig extends BaseUIConfig implements View.OnClickListener {

    private final String TAG = "全屏竖屏样式";
    /**
     * Set by configAuthPage; while it is null, onClick only reports the click to analytics.
     */
    private IPageUIClickListener actionListener;

    /**
     * AuthClient.initAuth creates this reflectively and then sets mContext, mActivity and
     * mAuthHelper itself.
     */
    public FullPortConfig() {
    }

    public FullPortConfig(Activity activity, PhoneNumberAuthHelper phoneNumberAuthHelper) {
        super(activity, phoneNumberAuthHelper);
    }


    /**
     * 全屏竖屏样式
     */
    @Override
    public void configAuthPage(PageAttributes attributes, IPageUIClickListener actionListener) {
        this.actionListener = actionListener;

        // Sizes are refreshed for portrait before mScreenHeightDp is read.
        updateScreenSize(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        
        // Every element is placed relative to the number field; for mScreenHeightDp 700, h is 65,
        // number field 188, slogan 188 + 39 = 227, login button 188 + 104 = 292 and privacy text
        // 188 + 188 = 376.
        int h = (mScreenHeightDp - 50) / 10;

        int numFieldOffsetY = (int) (h * 2.9);
        int sloganOffsetY = numFieldOffsetY + (int) (h * 0.6);
        int logBtnOffsetY = numFieldOffsetY + (int) (h * 1.6);
        int privacyOffsetY = numFieldOffsetY + (int) (h * 2.9);

        // A custom layout is added only for a non-zero id, and old XML and view registrations are
        // removed only in this branch, so without a custom layout earlier registrations stay in
        // place.
        if (attributes.getCustomLayoutId() != 0) {
            mAuthHelper.removeAuthRegisterXmlConfig();
            mAuthHelper.removeAuthRegisterViewConfig();
            mAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                    .setLayout(attributes.getCustomLayoutId(), new AbstractPnsViewDelegate() {
                        @Override
                        public void onViewCreated(View view) {
                            // Each listed view id is looked up in the inflated layout and routed
                            // to this class's onClick; a null or empty array wires nothing.
                            if (null != attributes.getCustomLayoutViews() && attributes.getCustomLayoutViews().length > 0) {
                                for (int i = 0; i < attributes.getCustomLayoutViews().length; i++) {
                                    findViewById(attributes.getCustomLayoutViews()[i]).setOnClickListener(FullPortConfig.this);
                                }
                            }
                        }
                    })
                    .build());
        }


        // 注册控件：switch_login为controller的id，代表切换其他登录的控件
        mAuthHelper.addAuthRegistViewConfig("switch_login",
                new AuthRegisterViewConfig.Builder()
                        .setView(initSwitchView(attributes.getPhoneNumSizeDp(),
                                attributes.getSwitchText(), attributes.getSwitchTextDp(),
                                attributes.getSwitchTextColor(), numFieldOffsetY))
                        .setRootViewId(0)
                        .setCustomInterface(new CustomInterface() {
                            // Tapping the registered switch view calls onSwitchLoginClick; that
                            // view is built with the number field's offset as its top margin so it
                            // lines up with the number.
                            @Override
                            public void onClick(Context context) {
                                if (actionListener != null) {
                                    actionListener.onSwitchLoginClick();
                                }
                            }
                        })
                        .build());
        // Only code 700000 is forwarded, to onUserCancel; every other UI event code is ignored.
        mAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonStr) {
                if ("700000".equals(code)) {
                    if (actionListener != null) {
                        actionListener.onUserCancel();
                    }
                }

            }
        });
        // Carrier name shown in the slogan; the fixed default stays when the helper reports no
        // name or a name outside the three handled codes.
        String carrierZnName = "Brightline";
        if (!TextUtils.isEmpty(mAuthHelper.getCurrentCarrierName())) {
            switch (mAuthHelper.getCurrentCarrierName()) {
                case "CMCC":
                    carrierZnName = "中国移动";
                    break;
                case "CUCC":
                    carrierZnName = "中国联通";
                    break;
                case "CTCC":
                    carrierZnName = "中国电信";
                    break;
            }
        }
        // The slogan resource is a format string whose first specifier receives the carrier name,
        // and a string without one is shown unchanged; the SDK's own switch control is hidden
        // while the switch_login view registered above is shown.
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder()
                .setPageBackgroundPath(attributes.getPageBackgroundPath())
                .setLightColor(attributes.isLightColor())
                .setNavReturnImgPath(attributes.getNavReturnPath())
                .setNavColor(getColor(attributes.getNavColor()))
                .setNavReturnHidden(attributes.isHideNavReturn())
                .setNavReturnImgHeight(48)
                .setNavReturnImgWidth(32)
                .setNavReturnScaleType(ImageView.ScaleType.CENTER)
                .setNavText(getStringFromResId(attributes.getNavTitleText()))
                .setNavTextColor(getColor(attributes.getNavTitleTextColorId()))
                .setNavTextSizeDp(attributes.getNavTitleTextSizeDp())
                .setStatusBarColor(getColor(attributes.getNavColor()))
                .setWebNavReturnImgPath(attributes.getWebReturnImagePath())
                .setSloganOffsetY(sloganOffsetY)
                .setSloganText(String.format(getStringFromResId(attributes.getServerProviderText()), carrierZnName))
                .setSloganTextColor(getColor(attributes.getServerProviderTextColorId()))
                .setSloganTextSizeDp(attributes.getServerProviderTextSizeDp())
                .setLogoWidth(80)
                .setLogoHeight(80)
                .setLogoImgPath(attributes.getAppLogo())
                .setNumFieldOffsetY(numFieldOffsetY)
                .setNumberColor(getColor(attributes.getPhoneNumColorId()))
                .setNumberSizeDp(attributes.getPhoneNumSizeDp())
                .setLogBtnOffsetY(logBtnOffsetY)
                .setLogBtnBackgroundPath(attributes.getLogBtnBackgroundPath())
                .setLogBtnText(getStringFromResId(attributes.getLoginBtnText()))
                .setLogBtnTextSizeDp(attributes.getLoginBtnSizeDp())
                .setLogBtnTextColor(getColor(attributes.getLoginBtnColorId()))
                .setSwitchAccHidden(true)
                .setPrivacyOffsetY(privacyOffsetY)
                .setCheckboxHidden(true)
                /** 隐私条款 **/
                .setPrivacyBefore(getStringFromResId(attributes.getAgreePrivacyTip()))

                .setAppPrivacyColor(getColor(attributes.getAgreePrivacyTipColorId()), getColor(attributes.getPrivacyTipColorId()))
                /** 点击登录时检测复选框状态 **/
                .setLogBtnToastHidden(false)
                /** 设置授权页拉起和关闭动画 **/
                .setAuthPageActIn(attributes.getAnimationIn(), attributes.getAnimationOut())
                .setAuthPageActOut(attributes.getAnimationIn(), attributes.getAnimationOut())
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Handing the built config to the helper is the only effect of the builder chain.
        mAuthHelper.setAuthUIConfig(builder.create());
    }

    /**
     * 切换账号控件
     *
     * @param phoneNumberSize 手机号字体大小，dp单位
     * @param switchText      切换文字
     * @param sizeDp          切换字体大小 sp单位
     * @param color           切换文字颜色，R文件
     * @param top             top的偏移量，dp单位
     */
    protected View initSwitchView(int phoneNumberSize, String switchText, int sizeDp, int color, int top) {
        //切换的view
        TextView switchView = new TextView(mActivity);
        //切换的文字
        switchView.setText(switchText);
        //切换文字的位置
        switchView.setPadding(0, (int) DisplayUtils.paddingTop(mActivity, phoneNumberSize, switchText, sizeDp) + 10, 0, 0);
        //设置切换页文字颜色
        switchView.setTextColor(mContext.getResources().getColor(color));
        //设置切换页文字大小
        switchView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeDp);
        // Left edge is half of the screen width plus the numW value, e.g. (1080 + 400) / 2 = 740
        // px, and 8 dp more is added in the margin so the text starts beside the number.
        int left = (int) ((DisplayUtils.getPhoneWidthPixels(mActivity) + DisplayUtils.numW(mActivity, phoneNumberSize)) / 2.0F);
        // top arrives in dp and is converted to px for the margin; the finer vertical placement
        // comes from the padding set above.
        int topPx = DisplayUtils.dp2px(mActivity, top);
        // Wrap-content RelativeLayout params, so the view is positioned only by its margins.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //添加左边偏移量
        layoutParams.setMargins(left + DisplayUtils.dp2px(mActivity, 8f), topPx, 0, 0);
        // The view is returned unattached; the helper places it through the switch_login
        // registration.
        switchView.setLayoutParams(layoutParams);
        return switchView;
    }

    /**
     * 关闭授权页
     */
    @Override
    public void quitLoginPage() {
        mAuthHelper.quitLoginPage();
    }

    /**
     * Clicks from views listed in the custom layout: the id is forwarded when a listener is set,
     * and every click is passed to the Sensors Data auto-track helper.
     */
    @Override
    public void onClick(View v) {
        if (actionListener != null) {
            actionListener.onPageClick(v.getId());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
