/*
 * Holds the look and text of an authorization page as one fixed bundle of settings. Drawable and
 * animation names are kept as plain strings, text and colors as int ids from R, and sizes as plain
 * numbers. Instances come only from the nested Builder, because the constructor is private. The
 * Builder starts from a full set of defaults, and its grouped setters overwrite related fields
 * together and return the builder for chaining. Its build method then copies every field into a
 * new object. The outer class has only getters, so a built object cannot be changed through it,
 * except through the shared customLayoutViews array.
 */
package com.brivatia.auth.config;

import com.brivatia.auth.R;

public class PageAttributes {

    /**
     * Layout id and view ids for a custom layout. The Builder constructor sets neither of them, so
     * they stay at the Java defaults of 0 and null unless Builder.customLayoutId is called.
     */
    private int[] customLayoutViews;
    private int customLayoutId;

    /**
     * Names of the page background and the navigation return image, kept as strings rather than R
     * ids. They default to page_bg and icon_close.
     */
    private String pageBackgroundPath, navReturnPath;

    /**
     * Private, so Builder.build is the only way to create an instance; build then fills the fields
     * directly.
     */
    private PageAttributes() {
    }

    /**
     * Set only together with the title text, color and size by Builder.navTitle.
     */
    public String getNavReturnPath() {
        return navReturnPath;
    }

    /**
     * Defaults to back and is changed only by Builder.webReturnImagePath.
     */
    public String getWebReturnImagePath() {
        return webReturnImagePath;
    }

    /**
     * An R.string id, not literal text, like most text fields here except switchText.
     */
    private int navTitleText;

    private String webReturnImagePath;

    private int navTitleTextColorId;

    /**
     * An R.string id; it, its color id and its size are always set together by
     * Builder.serverProviderTips.
     */
    private int serverProviderText;

    public boolean isHideNavReturn() {
        return hideNavReturn;
    }

    public boolean isLightColor() {
        return lightColor;
    }

    /**
     * A plain number, 20 by default; the Dp suffix is the only unit given, and this class does no
     * conversion.
     */
    private int navTitleTextSizeDp;

    /**
     * An R.color id for the navigation bar, white by default.
     */
    private int navColor;

    private int serverProviderTextSizeDp;

    public int getCustomLayoutId() {
        return customLayoutId;
    }

    /**
     * Returns the very array passed to Builder.customLayoutId, not a copy, so changes made to it
     * by either side are seen by both. Returns null if that setter was never called.
     */
    public int[] getCustomLayoutViews() {
        return customLayoutViews;
    }

    private int serverProviderTextColorId;

    /**
     * Set together with phoneNumSizeDp by Builder.phoneNum; the defaults are R.color.dark and 20.
     */
    private int phoneNumColorId;

    private int phoneNumSizeDp;

    public int getLoginBtnSizeDp() {
        return loginBtnSizeDp;
    }

    /**
     * A color id that defaults to white. It is set together with the button background, text and
     * size by Builder.loginBtn.
     */
    private int loginBtnColorId;

    private int loginBtnSizeDp;

    private int loginBtnText;

    /**
     * Literal text, unlike the other texts, which are R.string ids. The two switch fields below
     * are a size and an R.color id, even though switchTextColor has no Id suffix.
     */
    private String switchText;

    public String getSwitchText() {
        return switchText;
    }

    /**
     * hideNavReturn defaults to false and lightColor to true; each has its own single-value
     * setter.
     */
    private boolean hideNavReturn, lightColor;

    public int getSwitchTextDp() {
        return switchTextDp;
    }

    public int getSwitchTextColor() {
        return switchTextColor;
    }

    private int switchTextDp;

    private int switchTextColor;

    public int getNavColor() {
        return navColor;
    }

    public String getPageBackgroundPath() {
        return pageBackgroundPath;
    }

    public String getLogBtnBackgroundPath() {
        return logBtnBackgroundPath;
    }

    public int getServerProviderTextColorId() {
        return serverProviderTextColorId;
    }

    public int getServerProviderTextSizeDp() {
        return serverProviderTextSizeDp;
    }

    /**
     * Name of the login button background, login_btn_bg by default. It has the log prefix, while
     * its setter is Builder.loginBtn.
     */
    private String logBtnBackgroundPath;

    public int getPhoneNumColorId() {
        return phoneNumColorId;
    }

    public int getPhoneNumSizeDp() {
        return phoneNumSizeDp;
    }

    public int getServerProviderText() {
        return serverProviderText;
    }

    /**
     * Kept as a name string, phone by default, and set only by Builder.appLogo.
     */
    private String appLogo;

    public String getAppLogo() {
        return appLogo;
    }

    public int getLoginBtnText() {
        return loginBtnText;
    }

    public int getNavTitleText() {
        return navTitleText;
    }

    public int getNavTitleTextColorId() {
        return navTitleTextColorId;
    }

    public int getNavTitleTextSizeDp() {
        return navTitleTextSizeDp;
    }

    /**
     * Set with agreePrivacyTip by the two-argument privacy overload. privacyTipColorId, privacyTip
     * and privacyUrl belong to the three-argument one.
     */
    private int agreePrivacyTipColorId;

    public int getLoginBtnColorId() {
        return loginBtnColorId;
    }

    private int privacyTipColorId;

    public int getPrivacyTip() {
        return privacyTip;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    private int privacyTip;

    private String privacyUrl;

    public int getAgreePrivacyTipColorId() {
        return agreePrivacyTipColorId;
    }

    public int getPrivacyTipColorId() {
        return privacyTipColorId;
    }

    private int agreePrivacyTip;

    /**
     * R.string ids for the result messages; both are set together by Builder.loginResultTips.
     */
    private int successTips;

    private int failTips;

    /**
     * Names of the enter and exit animations, in_activity and out_activity by default, both set by
     * Builder.animation.
     */
    private String animationIn;

    private String animationOut;

    public int getAgreePrivacyTip() {
        return agreePrivacyTip;
    }

    public int getSuccessTips() {
        return successTips;
    }

    public int getFailTips() {
        return failTips;
    }

    public String getAnimationIn() {
        return animationIn;
    }

    public String getAnimationOut() {
        return animationOut;
    }

    /**
     * Collects page settings before build and mirrors each field of the outer class. The builder
     * can be reused, because build never changes its state and each call returns a new object.
     */
    public static class Builder {
        private int[] customLayoutViews;
        private int customLayoutId;

        private String pageBackgroundPath;
        private String navReturnPath;
        private String webReturnImagePath;

        private int navTitleText;

        private int navTitleTextColorId;

        private int serverProviderText;

        private boolean hideNavReturn, lightColor;

        private int navTitleTextSizeDp;

        private int navColor;

        private int serverProviderTextSizeDp;

        private int serverProviderTextColorId;

        private int phoneNumColorId;

        private int phoneNumSizeDp;

        private int loginBtnColorId;

        private int loginBtnSizeDp;

        private String switchText;

        private int switchTextDp;

        private int switchTextColor;

        private String logBtnBackgroundPath;

        private String appLogo;

        private int loginBtnText;

        private int privacyTipColorId;
        private int agreePrivacyTipColorId;

        private int agreePrivacyTip;

        private String privacyUrl;

        private int privacyTip;

        private int successTips;

        private int failTips;

        private String animationIn;

        private String animationOut;

        /**
         * Gives every setting a default except the custom layout pair. So build with no setter
         * calls still yields non-zero resource ids and non-null strings for all other settings.
         */
        public Builder() {
            navReturnPath = "icon_close";
            navTitleText = R.string.login__nav_title;
            navTitleTextColorId = R.color.black;
            navTitleTextSizeDp = 20;
            pageBackgroundPath = "page_bg";
            navColor = R.color.white;
            serverProviderText = R.string.page_title;
            serverProviderTextColorId = R.color.color_99;
            serverProviderTextSizeDp = 13;
            appLogo = "phone";
            phoneNumColorId = R.color.dark;
            phoneNumSizeDp = 20;
            switchText = "切换";
            switchTextDp = 12;
            switchTextColor = R.color.color_link;
            logBtnBackgroundPath = "login_btn_bg";
            loginBtnText = R.string.login_text;
            loginBtnColorId = R.color.white;
            loginBtnSizeDp = 15;
            agreePrivacyTipColorId = R.color.md_grey_700;
            privacyTipColorId = R.color.color_link;
            privacyTip = R.string.privacyTip;
            privacyUrl = "";
            agreePrivacyTip = R.string.agree_privacy;
            successTips = R.string.login_success;
            failTips = R.string.login_fail;
            animationIn = "in_activity";
            animationOut = "out_activity";
            hideNavReturn = false;
            lightColor = true;
            webReturnImagePath = "back";
        }


        /**
         * Single-value setters like this one replace one field and return the same builder, so
         * calls can be chained in any order; a later call wins.
         */
        public Builder navColor(int navColor) {
            this.navColor = navColor;
            return this;
        }

        public Builder hideNavReturn(boolean hideNavReturn) {
            this.hideNavReturn = hideNavReturn;
            return this;
        }

        public Builder lightColor(boolean lightColor) {
            this.lightColor = lightColor;
            return this;
        }

        public Builder webReturnImagePath(String webReturnImagePath) {
            this.webReturnImagePath = webReturnImagePath;
            return this;
        }

        /**
         * Replaces all three provider settings at once, and there is no setter for one of them
         * alone. To change only the color, a caller must pass the other two again, for example the
         * defaults R.string.page_title and 13.
         */
        public Builder serverProviderTips(int serverProviderText,
                                          int serverProviderTextColorId,
                                          int serverProviderTextSizeDp) {
            this.serverProviderText = serverProviderText;
            this.serverProviderTextColorId = serverProviderTextColorId;
            this.serverProviderTextSizeDp = serverProviderTextSizeDp;
            return this;
        }

        /**
         * Sets the return image name together with the title. To keep the default close image,
         * pass icon_close again.
         */
        public Builder navTitle(String navReturnPath,
                                int navTitleText,
                                int navTitleTextColorId,
                                int navTitleTextSizeDp) {
            this.navReturnPath = navReturnPath;
            this.navTitleText = navTitleText;
            this.navTitleTextColorId = navTitleTextColorId;
            this.navTitleTextSizeDp = navTitleTextSizeDp;
            return this;
        }

        /**
         * Color id and size replace the defaults R.color.dark and 20 together.
         */
        public Builder phoneNum(int phoneNumColorId, int phoneNumSizeDp) {
            this.phoneNumColorId = phoneNumColorId;
            this.phoneNumSizeDp = phoneNumSizeDp;
            return this;
        }

        /**
         * The text is a literal string, while the size and color are numbers; the color is an
         * R.color id like the default color_link.
         */
        public Builder switchLogin(String switchText, int switchTextDp, int switchTextColor) {
            this.switchText = switchText;
            this.switchTextDp = switchTextDp;
            this.switchTextColor = switchTextColor;
            return this;
        }

        /**
         * Keeps the caller's array reference itself, and build passes that same reference on.
         */
        public Builder customLayoutId(int customLayoutId, int[] customLayoutViews) {
            this.customLayoutId = customLayoutId;
            this.customLayoutViews = customLayoutViews;
            return this;
        }

        public Builder pageBackgroundPath(String pageBackgroundPath) {
            this.pageBackgroundPath = pageBackgroundPath;
            return this;
        }

        public Builder appLogo(String appLogo) {
            this.appLogo = appLogo;
            return this;
        }

        public Builder loginBtn(String logBtnBackgroundPath,
                                int loginBtnText,
                                int loginBtnColorId,
                                int loginBtnSizeDp) {
            this.logBtnBackgroundPath = logBtnBackgroundPath;
            this.loginBtnText = loginBtnText;
            this.loginBtnColorId = loginBtnColorId;
            this.loginBtnSizeDp = loginBtnSizeDp;
            return this;
        }

        /**
         * Two-argument overload that sets only the agree tip text and its color. Java chooses
         * between the overloads by argument count, so privacy(a, b) never touches privacyUrl or
         * privacyTip.
         */
        public Builder privacy(int agreePrivacyTip,
                               int agreePrivacyTipColorId) {
            this.agreePrivacyTip = agreePrivacyTip;
            this.agreePrivacyTipColorId = agreePrivacyTipColorId;
            return this;
        }

        /**
         * Three-argument overload for the privacy tip text, its color and the URL. The order of
         * the assignments does not matter, because each one writes a different field.
         */
        public Builder privacy(int privacyTip,
                               int privacyTipColorId,
                               String privacyUrl) {
            this.privacyTipColorId = privacyTipColorId;
            this.privacyTip = privacyTip;
            this.privacyUrl = privacyUrl;
            return this;
        }

        /**
         * Both ids are replaced together, so keeping one default means passing it again, such as
         * R.string.login_fail.
         */
        public Builder loginResultTips(int successTips, int failTips) {
            this.successTips = successTips;
            this.failTips = failTips;
            return this;
        }

        /**
         * Both names are replaced together; the defaults are in_activity and out_activity.
         */
        public Builder animation(String animationIn, String animationOut) {
            this.animationIn = animationIn;
            this.animationOut = animationOut;

            return this;
        }

        /**
         * Copies each builder field into the new instance, one by one. A field added to both
         * classes but left out here would stay at its Java default (0, false or null) in every
         * built object.
         */
        public PageAttributes build() {
            PageAttributes attributes = new PageAttributes();
            attributes.navReturnPath = navReturnPath;
            attributes.navTitleText = navTitleText;
            attributes.navTitleTextColorId = navTitleTextColorId;
            attributes.navTitleTextSizeDp = navTitleTextSizeDp;
            attributes.pageBackgroundPath = pageBackgroundPath;
            attributes.navColor = navColor;
            attributes.serverProviderText = serverProviderText;
            attributes.serverProviderTextColorId = serverProviderTextColorId;
            attributes.serverProviderTextSizeDp = serverProviderTextSizeDp;
            attributes.phoneNumColorId = phoneNumColorId;
            attributes.phoneNumSizeDp = phoneNumSizeDp;
            attributes.switchText = switchText;
            attributes.switchTextDp = switchTextDp;
            attributes.switchTextColor = switchTextColor;
            attributes.appLogo = appLogo;
            attributes.logBtnBackgroundPath = logBtnBackgroundPath;
            attributes.loginBtnText = loginBtnText;
            attributes.loginBtnColorId = loginBtnColorId;
            attributes.loginBtnSizeDp = loginBtnSizeDp;
            attributes.privacyTipColorId = privacyTipColorId;
            attributes.agreePrivacyTipColorId = agreePrivacyTipColorId;
            attributes.privacyUrl = privacyUrl;
            attributes.agreePrivacyTip = agreePrivacyTip;
            attributes.successTips = successTips;
            attributes.failTips = failTips;
            attributes.privacyTip = privacyTip;
            attributes.customLayoutId = customLayoutId;
            // The same array reference, not a copy.
            attributes.customLayoutViews = customLayoutViews;
            attributes.animationIn = animationIn;
            attributes.animationOut = animationOut;
            attributes.hideNavReturn = hideNavReturn;
            attributes.lightColor = lightColor;
            attributes.webReturnImagePath = webReturnImagePath;
            return attributes;
        }
    }
}
