/*
 * Process-wide singleton holding customization switches that decide which features and menu items
 * appear and how screen size, orientation, input method and image quality are set. Boolean options
 * are stored as they are given. Several others are kept as strings and read through helpers: "1"
 * means on, "0"/"1"/"2" pick levels, and numbers are read through DataFormatUtils.string2Int.
 * isCustomizable needs both the flag and a non-empty key, and black-screen support also needs
 * isCustomizable. Only the instance reference is volatile; the option fields are plain fields.
 */
package com.brivatia.sunlogin.bean;

import android.text.TextUtils;

import com.brivatia.sunlogin.util.DataFormatUtils;

public class Customization {

    /**
     * Volatile so that double-checked locking in getInstance gives other threads a fully
     * constructed instance.
     */
    private static volatile Customization mInstance;

    /**
     * Starts as the non-empty "0", so isCustomizable depends only on the customizable flag until
     * the key is set to null or empty.
     */
    private String customizeKey = "0";

    /**
     * Only OPEN is compared against, so any value other than "1", including null, reads as off.
     */
    private static final String CLOSE = "0";
    private static final String OPEN = "1";

    private boolean customizable = false; //是否支持定制化
    private boolean isAutoLogin = false; //是否自动登录
    private boolean isSkipSplash = false; //是否跳过欢迎页面
    private boolean isSkipTips = false; //是否跳过客户端的提示
    private boolean isAutoRun = true; //是否不允许用户关闭开机自启动

    private boolean isHideHelpItem = false; //是否隐藏帮助
    private boolean isHideSuggestItem = false; //是否隐藏建议
    private boolean isHideAboutItem = false; //是否隐藏关于
    private boolean isHideConnectDevice = false; //是否隐藏添加设备（搜索安装设备）
    private boolean isHideRenew = false; //是否隐藏续费
    private boolean isHideResetPwd = false; //是否隐藏修改密码（账号信息）
    private boolean isHideShowLog = false; //是否隐藏调试模式（账号信息）
    private boolean isHideLogout = false; //是否隐藏退出账户（账号信息）
    private boolean isUnAuthentication = false;//是否未认证

    private boolean hideAccessibilityService = false; //是否隐藏无障碍服务
    private boolean hideProcessGuard = false; //是否隐藏进程守护
    private boolean hideDeviceInfo = false; //是否隐藏设备信息
    private boolean hideRefreshAccessPwd = false; //是否隐藏连接密码
    private boolean supportUUProFunction = false;

    private boolean hideAcceptRequestNeedPwd = false; //是否隐藏接收远程时是否需要密码

    private boolean single_account = true; //是否为单账号模式

    /**
     * The string options stay null until set; the matching isSet methods report whether a
     * non-empty value is present.
     */
    private String acceptRequestNeedPwd; //接收远程时是否需要密码
    private String refreshAccessPassword; //刷新连接密码

    private String deviceScreenWidth; //设备宽度
    private String deviceScreenHeight; //设备高度
    private String changeOrientation; //宽高旋转的角度

    private String forceSystemInput; //是否强制系统输入法
    private String imageQuality;//连接画质等级

    private boolean forceScreenDensity;//是否调整dpi

    private boolean supportFastCodeAccess;//是否显示快速访问码
    private boolean supportDesktopFunction;//是否启动桌面功能
    private boolean supportCameraFunction;//是否启动摄像头功能
    private boolean supportFileFunction;//是否启动文件管理功能

    private boolean hideImageQuality = false;//是否隐藏该选项画质

    private String userAccount;
    private String userPassword;

    private boolean autoBlackScreen = false;//是否开启自动遮罩功能
    /**
     * Read only through isSupport_black_screen, which also requires isCustomizable.
     */
    private boolean support_black_screen;

    /**
     * The first null check skips locking once the instance exists; the second, under the class
     * lock, stops two threads that both saw null from each creating one.
     */
    public static Customization getInstance() {
        if (mInstance == null) {
            synchronized (Customization.class){
                if (mInstance == null){
                    mInstance = new Customization();
                }
            }
        }

        return mInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private Customization() {

    }

    public String getCustomizeKey() {
        return customizeKey;
    }

    public void setCustomizeKey(String customizeKey) {
        this.customizeKey = customizeKey;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }

    public boolean isCustomizable() {
        // TextUtils.isEmpty treats null and "" alike, so customizable true with a null or empty
        // key still returns false.
        return customizable && !TextUtils.isEmpty(customizeKey);
    }

    public void setCustomizable(boolean customizable) {
        this.customizable = customizable;
    }

    public boolean isSkipSplash() {
        return isSkipSplash;
    }

    public void setSkipSplash(boolean skipSplash) {
        isSkipSplash = skipSplash;
    }

    public boolean isAutoBlackScreen() {
        return autoBlackScreen;
    }

    public void setAutoBlackScreen(boolean autoBlackScreen) {
        this.autoBlackScreen = autoBlackScreen;
    }

    public boolean isAutoRun() {
        return isAutoRun;
    }

    public void setAutoRun(boolean autoRun) {
        isAutoRun = autoRun;
    }

    public boolean isSkipTips() {
        return isSkipTips;
    }

    public void setSkipTips(boolean skipTips) {
        isSkipTips = skipTips;
    }

    public boolean isHideHelpItem() {
        return isHideHelpItem;
    }

    public void setHideHelpItem(boolean hideHelpItem) {
        isHideHelpItem = hideHelpItem;
    }

    public boolean isHideSuggestItem() {
        return isHideSuggestItem;
    }

    public void setHideSuggestItem(boolean hideSuggestItem) {
        isHideSuggestItem = hideSuggestItem;
    }

    public boolean isHideAboutItem() {
        return isHideAboutItem;
    }

    public void setHideAboutItem(boolean hideAboutItem) {
        isHideAboutItem = hideAboutItem;
    }

    public boolean isHideConnectDevice() {
        return isHideConnectDevice;
    }

    public void setHideConnectDevice(boolean hideConnectDevice) {
        isHideConnectDevice = hideConnectDevice;
    }

    public boolean isHideRenew() {
        return isHideRenew;
    }

    public void setHideRenew(boolean hideRenew) {
        isHideRenew = hideRenew;
    }

    public boolean isHideResetPwd() {
        return isHideResetPwd;
    }

    public void setHideResetPwd(boolean hideResetPwd) {
        isHideResetPwd = hideResetPwd;
    }

    public boolean isHideShowLog() {
        return isHideShowLog;
    }

    public void setHideShowLog(boolean hideShowLog) {
        isHideShowLog = hideShowLog;
    }

    public boolean isHideLogout() {
        return isHideLogout;
    }

    public void setHideLogout(boolean hideLogout) {
        isHideLogout = hideLogout;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public boolean isUnAuthentication() {
        return isUnAuthentication;
    }

    public void setUnAuthentication(boolean unAuthentication) {
        isUnAuthentication = unAuthentication;
    }

    public boolean isHideImageQuality() {
        return hideImageQuality;
    }

    public void setHideImageQuality(boolean hideImageQuality) {
        this.hideImageQuality = hideImageQuality;
    }

    public void setHideAccessibilityService(boolean hideAccessibilityService) {
        this.hideAccessibilityService = hideAccessibilityService;
    }

    public boolean isHideAccessibilityService() {
        return hideAccessibilityService;
    }

    public void setHideAcceptRequestNeedPwd(boolean hideAcceptRequestNeedPwd) {
        this.hideAcceptRequestNeedPwd = hideAcceptRequestNeedPwd;
    }

    public boolean isHideAcceptRequestNeedPwd() {
        return hideAcceptRequestNeedPwd;
    }

    public void setHideRefreshAccessPwd(boolean hideRefreshAccessPwd) {
        this.hideRefreshAccessPwd = hideRefreshAccessPwd;
    }

    public boolean isHideRefreshAccessPwd() {
        return hideRefreshAccessPwd;
    }

    public void setHideProcessGuard(boolean hideProcessGuard) {
        this.hideProcessGuard = hideProcessGuard;
    }

    public boolean isHideProcessGuard() {
        return hideProcessGuard;
    }

    public void setHideDeviceInfo(boolean hideDeviceInfo) {
        this.hideDeviceInfo = hideDeviceInfo;
    }

    public boolean isHideDeviceInfo() {
        return hideDeviceInfo;
    }

    public void setAcceptRequestNeedPwd(String acceptRequestNeedPwd) {
        this.acceptRequestNeedPwd = acceptRequestNeedPwd;
    }

    /**
     * Tells whether a value was given at all; isAccessRequestNeedPwd alone cannot tell unset from
     * "0".
     */
    public boolean isSetAccessRequestNeedPwd(){
        return !TextUtils.isEmpty(this.acceptRequestNeedPwd);
    }

    public void setSupportDesktopFunction(boolean supportDesktopFunction) {
        this.supportDesktopFunction = supportDesktopFunction;
    }

    public boolean isSupportDesktopFunction() {
        return supportDesktopFunction;
    }

    public void setSupportUUProFunction(boolean supportUUProFunction) {
        this.supportUUProFunction = supportUUProFunction;
    }

    public boolean isSupportUUProFunction() {
        return supportUUProFunction;
    }

    public boolean isSingleAccount() {
        return single_account;
    }

    public void setSingleAccount(boolean single_account){
        this.single_account = single_account;
    }

    //设置是否开启摄像头选项
    public void setSupportCameraFunction(boolean supportCameraFunction) {
        this.supportCameraFunction = supportCameraFunction;
    }

    public boolean isSupport_black_screen() {
        // Both conditions must hold; setting support_black_screen has no effect while
        // isCustomizable is false.
        return isCustomizable() && support_black_screen;
    }

    public void setSupport_black_screen(boolean support_black_screen) {
        this.support_black_screen = support_black_screen;
    }

    public boolean isSupportCameraFunction() {
        return supportCameraFunction;
    }

    public  void setSupportFileFunction(boolean supportFileFunction){
        this.supportFileFunction = supportFileFunction;
    }

    public boolean isSupportFileFunction() {
        return supportFileFunction;
    }

    public void setSupportFastCodeAccess(boolean supportFastCodeAccess) {
        this.supportFastCodeAccess = supportFastCodeAccess;
    }

    public boolean isSupportFastCodeAccess() {
        return supportFastCodeAccess;
    }

    public boolean isAccessRequestNeedPwd(){
        // Only the exact string "1" returns true; "0", "true" and null all return false.
        return OPEN.equals(this.acceptRequestNeedPwd);
    }

    public void setRefreshAccessPassword(String refreshAccessPassword) {
        this.refreshAccessPassword = refreshAccessPassword;
    }

    public boolean isSetRefreshAccessPassword(){
        return !TextUtils.isEmpty(this.refreshAccessPassword);
    }

    /**
     * Unset and unrecognised values return 0, the same as "0", so callers use
     * isSetRefreshAccessPassword to tell them apart; a value such as " 1" with spaces also gives
     * 0.
     */
    public int refreshAccessPassword(){
        if(String.valueOf(0).equals(this.refreshAccessPassword)){
            return 0;
        }else if(String.valueOf(1).equals(this.refreshAccessPassword)){
            return 1;
        }else if(String.valueOf(2).equals(this.refreshAccessPassword)){
            return 2;
        }else {
            return 0;
        }
    }

    public void setDeviceScreenWidth(String deviceScreenWidth) {
        this.deviceScreenWidth = deviceScreenWidth;
    }

    public boolean isSetScreenWidth(){
        // Needs a parsed value above zero, so "0" counts as not set even though the string is
        // non-empty.
        return !TextUtils.isEmpty(this.deviceScreenWidth) && (DataFormatUtils.string2Int(this.deviceScreenWidth) >0);
    }

    public int getScreenWidth() {
        // Returns the parse result without checks; isSetScreenWidth tells whether it is usable.
        return DataFormatUtils.string2Int(this.deviceScreenWidth);
    }

    public void setDeviceScreenHeight(String deviceScreenHeight) {
        this.deviceScreenHeight = deviceScreenHeight;
    }

    public boolean isSetScreenHeight(){
        // Same rule as the width: non-empty and parsed above zero.
        return !TextUtils.isEmpty(this.deviceScreenHeight) && (DataFormatUtils.string2Int(this.deviceScreenHeight) >0);
    }

    public int getScreenHeight() {
        return DataFormatUtils.string2Int(this.deviceScreenHeight);
    }

    public void setChangeOrientation(String changeOrientation) {
        this.changeOrientation = changeOrientation;
    }

    public boolean isChangeOrientation(){
        // Accepts multiples of 90, so "180" passes and "45" fails; "0" and "-90" also pass because
        // their remainder is zero.
        return !TextUtils.isEmpty(this.changeOrientation) && ((DataFormatUtils.string2Int(this.changeOrientation) % 90) == 0);
    }

    public int getChangeOrientation() {
        return DataFormatUtils.string2Int(this.changeOrientation);
    }

    public void setForceSystemInput(String forceSystemInput) {
        this.forceSystemInput = forceSystemInput;
    }

    public boolean isSetForceSystemInput(){
        return !TextUtils.isEmpty(this.forceSystemInput);
    }

    public boolean isForceSystemInput() {
        // Same rule as the other string switches: true only for "1".
        return OPEN.equals(this.forceSystemInput);
    }

    public void setForceScreenDensity(boolean forceScreenDensity) {
        this.forceScreenDensity = forceScreenDensity;
    }

    public boolean isSetForceScreenDensity() {
        // Unlike the other isSet methods, this returns the stored flag itself rather than whether
        // a value was given.
        return this.forceScreenDensity;
    }

    public void setImageQuality(String imageQuality) {
        this.imageQuality = imageQuality;
    }

    public boolean isSetImageQuality() {
        return !TextUtils.isEmpty(this.imageQuality);
    }

    public int getImageQuality(){
        // Unset or unrecognised values fall back to level 1, unlike refreshAccessPassword, which
        // falls back to 0.
        if(String.valueOf(0).equals(this.imageQuality)) return 0;
        else if(String.valueOf(1).equals(this.imageQuality)) return 1;
        else if(String.valueOf(2).equals(this.imageQuality)) return 2;
        else return 1;
    }

    @Override
    public String toString() {
        // The account and password are printed only as *** when set, or null when unset.
        return "Customization{" +
                ", customizeKey='" + customizeKey + '\'' +
                ", customizable=" + customizable +
                ", isAutoLogin=" + isAutoLogin +
                ", isSkipSplash=" + isSkipSplash +
                ", isSkipTips=" + isSkipTips +
                ", isAutoRun=" + isAutoRun +
                ", isHideHelpItem=" + isHideHelpItem +
                ", isHideSuggestItem=" + isHideSuggestItem +
                ", isHideAboutItem=" + isHideAboutItem +
                ", isHideConnectDevice=" + isHideConnectDevice +
                ", isHideRenew=" + isHideRenew +
                ", isHideResetPwd=" + isHideResetPwd +
                ", isHideShowLog=" + isHideShowLog +
                ", isHideLogout=" + isHideLogout +
                ", hideAccessibilityService=" + hideAccessibilityService +
                ", hideAcceptRequestNeedPwd=" + hideAcceptRequestNeedPwd +
                ", hideRefreshAccessPwd=" + hideRefreshAccessPwd +
                ", hideProcessGuard=" + hideProcessGuard +
                ", hideDeviceInfo=" + hideDeviceInfo +
                ", hideImageQuality=" + hideImageQuality +
                ", supportDesktopFunction=" + supportDesktopFunction +
                ", supportCameraFunction=" + supportCameraFunction +
                ", supportFileFunction=" + supportFileFunction +
                ", supportFastCodeAccess=" + supportFastCodeAccess +
                ", supportUUProFunction=" + supportUUProFunction +
                ", single_account=" + single_account +
                ", acceptRequestNeedPwd='" + acceptRequestNeedPwd + '\'' +
                ", refreshAccessPassword='" + refreshAccessPassword + '\'' +
                ", deviceScreenWidth='" + deviceScreenWidth + '\'' +
                ", deviceScreenHeight='" + deviceScreenHeight + '\'' +
                ", changeOrientation='" + changeOrientation + '\'' +
                ", forceSystemInput='" + forceSystemInput + '\'' +
                ", imageQuality='" + imageQuality + '\'' +
                ", forceScreenDensity='" + forceScreenDensity + '\'' +
                ", userAccount='" + (userAccount == null ? null : "***") + '\'' +
                ", userPassword='" + (userPassword == null ? null : "***") + '\'' +
                ", isUnAuthentication=" + isUnAuthentication +
                '}';
    }
}
