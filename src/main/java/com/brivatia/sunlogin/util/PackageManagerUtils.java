/*
 * Obtains customization package data as an RxJava Flowable, and wipes cached customization
 * settings when the customization key changes. getInitPackageInfo either reuses the cached code,
 * key and password after a server existence check, or requests fresh info from the server, logging
 * in first when a user name and password are given. hasCustomizeInfo and prepareClearCustomize
 * share customizeInfoEquals, which compares the key with the stored "custom_id" config value.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.text.TextUtils;

import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.bean.PackageCreateBean;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.throwable.RxThrowable;

import io.reactivex.Flowable;

public class PackageManagerUtils {

    /**
     * Error code carried by the RxThrowable emitted when login yields no access token.
     */
    public static final int PACKAGE_MANAGER_LOGIN = 1010;

    private static final String PACKAGE_LOGIN_ERROR = "PACKAGE_LOGIN_ERROR";

    public static Flowable<PackageCreateBean> getInitPackageInfo(String key, String fastCode, String user,
                                                                 String password, Context context, boolean useCache) {
        Flowable<PackageCreateBean> initFlowable;
        // The cache path needs useCache, a stored custom password, a stored "sunlogincode" and a
        // non-empty key equal to custom_id; if any of these is missing the server is asked.
        if (useCache && hasCustomizeInfo(context, key)) {
            // Only the "code" field comes from the server here; the key and password are filled
            // from local storage.
            initFlowable = checkPackageExist(key)
                    .map((code) -> {
                        PackageCreateBean packageCreateBean = new PackageCreateBean();
                        packageCreateBean.setCode(code);
                        packageCreateBean.setKey(ConfigUtils.getConfig("sunlogincode"));
                        packageCreateBean.setPassword(AccessPasswordUtil.getCustomPassword(context));
                        return packageCreateBean;
                    });
        } else {
            // The device unique id is what gets sent in the mac parameter.
            String mac = DeviceInfoUtils.getDeviceUniqueId(context);
            initFlowable = getPackageInfo(key, mac, fastCode, user, password);
            LogUtil.i("SunloginClient", "[PackageManagerUtils] getInitPackageInfo key " + key + ", mac " + mac);
        }
        return initFlowable;
    }

    public static void prepareClearCustomize(String key, Context context, Config config) {
        if (Customization.getInstance().isCustomizable()) {
            // Clears only when the key differs from the cached custom_id or is empty; a matching
            // key leaves all settings intact.
            if (!customizeInfoEquals(key)) {
                prepareClearResInfo(context);
                if (config != null) {
                    // Account fields are blanked too, so stored login data is not reused under a
                    // different customization.
                    config.SetAccountInfo(Config.ACCOUNTFIELD.NAME, "");
                    config.SetAccountInfo(Config.ACCOUNTFIELD.PSWD, "");
                    config.SetAccountInfo(Config.ACCOUNTFIELD.KEYCODE, "");
                    config.SetAccountInfo(Config.ACCOUNTFIELD.LOGIN_TYPE, "");
                }
            }
        }
    }

    public static void prepareClearResInfo(Context context) {
        ConfigUtils.setConfig("user", "");
        ConfigUtils.setConfig("pass", "");
        ConfigUtils.setConfig("slapiserver", "");
        ConfigUtils.setConfig("sunlogincode", "");
        ConfigUtils.setConfig("fastcode", "");
        ConfigUtils.setConfig("fastcodepwd", "");
        ConfigUtils.setConfig("fastcodelic", "");
        ConfigUtils.setConfig("account", "");
        // Also drops the stored device unique id along with the config values.
        DeviceInfoUtils.clearDeviceUniqueId(context);
    }

    private static Flowable<PackageCreateBean> getPackageInfo(String key, String mac, String fastCode, String user, String password) {
        // Both user and password must be non-empty; if either is empty the request goes out with
        // an empty access token and no login.
        boolean hasUserInfo = !TextUtils.isEmpty(user) && !TextUtils.isEmpty(password);
        Flowable<PackageCreateBean> addAppFlowable;
        if (hasUserInfo) {
            addAppFlowable = RequestServiceUtils.loginForToken(user, password)
                    .map((json) -> JSONUtils.parseJsonString(json, "access_token"))
                    .flatMap((accessToken) -> {
                        // An empty or missing access_token becomes an error with
                        // PACKAGE_MANAGER_LOGIN, so on this path getCustomizeInfo is never called
                        // without a token.
                        if (!TextUtils.isEmpty(accessToken)) {
                            return Flowable.just(accessToken);
                        } else {
                            return Flowable.error(new RxThrowable(PACKAGE_MANAGER_LOGIN, PACKAGE_LOGIN_ERROR));
                        }
                    }).flatMap((accessToken) -> RequestServiceUtils.getCustomizeInfo(key, mac, fastCode, accessToken));
        } else {
            addAppFlowable = RequestServiceUtils.getCustomizeInfo(key, mac, fastCode, "");
        }
        return addAppFlowable;
    }

    private static Flowable<Integer> checkPackageExist(String key) {
        return RequestServiceUtils.checkCustomizeExist(key)
                .map((json) -> {
                    // The emitted value is the integer "code" field of the response.
                    return JSONUtils.parseJsonInt(json, "code");
                });
    }

    private static boolean hasCustomizeInfo(Context context, String key) {
        String customPassword = AccessPasswordUtil.getCustomPassword(context);
        String customCode = ConfigUtils.getConfig("sunlogincode");
        return (!TextUtils.isEmpty(customPassword) && !TextUtils.isEmpty(customCode) && customizeInfoEquals(key));
    }

    private static boolean customizeInfoEquals(String key) {
        String cacheKey = ConfigUtils.getConfig("custom_id");
        LogUtil.i("SunloginClient", "[PackageManagerUtils] hasCustomizeInfo \n cache_custom_id " + cacheKey + "\n key " + key);
        // An empty key never matches, even when custom_id is also empty.
        return (!TextUtils.isEmpty(key) && TextUtils.equals(cacheKey, key));
    }
}
