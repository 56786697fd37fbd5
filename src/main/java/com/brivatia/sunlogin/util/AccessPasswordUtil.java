/*
 * Keeps the device access password in shared preferences and pushes it to the native remote
 * client. resetPassword moves an existing password onto the fast-code path. It prefers the value
 * saved under ACCESS_PASSWORD and falls back to the one the native side reads from its ini, then
 * clears both sources. It hands the plain value to setFastCodePassword, DES-encrypts it, and
 * routes the result through setPassword, which stores it under SAFE_VERIFY_CODE.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.text.TextUtils;

import com.brivatia.sunlogin.jni.DESUtils;
import com.brivatia.sunlogin.jni.RemoteClientJNI;

public class AccessPasswordUtil {

    public static final String SAVE_PASSWORD = "savePass";

    public static final String SAFE_VERIFY_CODE = "SAFE_ACCESS_PASSWORD";

    public static final String ACCESS_PASSWORD = "access_password";

    public static String getCustomPassword(Context context) {
        // Returns "" when nothing has been saved under SAFE_VERIFY_CODE.
        return SPUtils.getString(SAFE_VERIFY_CODE, "", context);
    }

    public static String getPassword(Context context) {
        return SPUtils.getString(ACCESS_PASSWORD, "", context);
    }


    public static void removePassword(Context context) {
        SPUtils.remove(ACCESS_PASSWORD, context);
    }

    /**
     * 保存用户输入的自定义访问密码
     *
     * @param customAccessPassword 自定义访问密码
     */
    public static void setPassword(String customAccessPassword, Context context, RemoteClientJNI remoteClientJNI) {
        // An empty or null value skips both the native call and the local save, so nothing is
        // stored.
        if (!TextUtils.isEmpty(customAccessPassword)) {
            //设置密码
            remoteClientJNI.setAccessPassword(customAccessPassword);
            //保存输入的自定义密码到本地文件
            putPassword(customAccessPassword, context);

        }
    }

    /*重置在线的通道密码和本地保存的密码*/
    public static void resetPassword(Context context) {
        String iniPassword = RemoteClientJNI.getIniAccessPassword();//读取快码路径密码
        RemoteClientJNI remoteClientJNI = RemoteClientJNI.getInstance();
        String savedPassword = AccessPasswordUtil.getPassword(context);
        LogUtil.i("SunloginClient", "resetPassword  apppassword set>>>" + !TextUtils.isEmpty(iniPassword)
                + "spPass set>>>" + !TextUtils.isEmpty(savedPassword));
        // Nothing happens unless at least one of the two sources holds a value.
        boolean hasPassword = !TextUtils.isEmpty(savedPassword) || !TextUtils.isEmpty(iniPassword);
        if (hasPassword) {
            removePassword(context);
            remoteClientJNI.removeInitAccessPassword();
            // The saved preference wins, e.g. saved "abc" and ini "xyz" gives "abc"; the ini value
            // is used only when the saved one is empty.
            String password = !TextUtils.isEmpty(savedPassword) ? savedPassword : iniPassword;
            remoteClientJNI.setFastCodePassword(password);
            // The encrypted form, not the plain value, is what setPassword passes to
            // setAccessPassword and writes under SAFE_VERIFY_CODE.
            String customAccessPassword = DESUtils.getInstance().encryptDES(password);
            setPassword(customAccessPassword, context, remoteClientJNI);
        }

    }

    public static void putPassword(String customAccessPassword, Context context) {
        SPUtils.putString(SAFE_VERIFY_CODE, customAccessPassword, context);

    }


}
