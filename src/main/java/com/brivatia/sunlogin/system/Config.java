/*
 * Keeps login settings in memory and persists them to a private SharedPreferences file. The
 * constructor loads every stored value, callers change fields through the setters, and nothing
 * reaches storage until save, except registClearAutoLogin, which writes its flag at once. The
 * password is stored encrypted through DES and decrypted on load.
 */
package com.brivatia.sunlogin.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivatia.sunlogin.util.DES;

/**
 * @apiNote 应用设置文件类，主要用来保存与app相关的配置信息，比如登录用户名，密码，是否保存密码，是否自动登录等
 */
public class Config {

    public static final String CONST_ORAY_CFG = "__ORAY_!@#328x8xed3__";
    private static final String CONST_ORAY_LOGIN_TYPE = "__ORAY_LOGIN_TYPE__";
    private static final String CONST_ORAY_ACCOUNT_NAME = "__ORAY_ACCOUNT_NAME__";
    private static final String CONST_ORAY_ACCOUNT_PSWD = "__ORAY_ACCOUNT_PSWD__";
    private static final String CONST_ORAY_KEY_CODE = "__ORAY_KEY_CODE__";
    private static final String CONST_ORAY_ACCOUNT_MD5_PWWD = "_ORAY_ACCOUNT_MD5_PSWD_";
    private static final String CONST_ORAY_ACCOUNT_AUTOLOGIN = "__ORAY_ACCOUNT_AUTOLOGIN__";

    private static final String CONST_ORAY_REMBER_PSWD = "__ORAY_REMBER_PSWD";
    private static final String CONST_VERSION_UPGRADE = "CONST_VERSION_UPGRADE";

    /**
     * Stored as the string "true" or "false"; a missing entry loads as true.
     */
    private boolean mAutoLogin;

    private String loginType;


    private String mAccountName;
    private String mAccountPswd;
    private String mkeyCode;
    /**
     * Only loaded here, never set; when false, save wipes the password in memory and in storage.
     */
    private boolean mRemberPswd;
    public static final String LOGIN_TYPE_ACCOUNT = "login_account";
    public static final String LOGIN_TYPE_KEYCODE = "login_keycode";
    private SharedPreferences mSp;
    private DES mDES;

    /**
     * Only NAME, PSWD, KEYCODE and LOGIN_TYPE are handled by the getter and setter; other
     * constants read as an empty string and are ignored when set.
     */
    public enum ACCOUNTFIELD {NAME, PSWD, AUTOLOGIN, CUSTOMPSWD, TURNONPSWD, MOUSETOUCH_MODE, CAMERA_ROTATE, SUNLOGIN_CODE, KEYCODE, LOGIN_TYPE}

    ;

    public Config(Context context) {
        mDES = new DES(context);
        mSp = context.getSharedPreferences(CONST_ORAY_CFG, Context.MODE_PRIVATE);
        UnSerialize();
    }

    public void save() {
        Serialize();
    }

    public boolean IsAutoLogin() {
        return mAutoLogin;
    }

    public void SetAutoLogin(boolean auto) {
        mAutoLogin = auto;
    }

    /**
     * Writes only the auto-login entry right away, leaving other unsaved changes in memory, so the
     * flag stays off even if save is never called.
     */
    public void registClearAutoLogin() {
        SetAutoLogin(false);
        mSp.edit().putString(CONST_ORAY_ACCOUNT_AUTOLOGIN, "false").apply();
    }

    public String GetAccountInfo(ACCOUNTFIELD field) {
        String info = "";
        switch (field) {
            case PSWD:
                info = mAccountPswd;
                break;
            case NAME:
                info = mAccountName;
                break;
            case KEYCODE:
                info = mkeyCode;
                break;
            case LOGIN_TYPE:
                info = loginType;
                break;
        }
        return info;
    }

    public void SetAccountInfo(ACCOUNTFIELD field, String info) {
        switch (field) {
            case NAME:
                mAccountName = info;
                break;
            case PSWD:
                mAccountPswd = info;
                break;
            case KEYCODE:
                mkeyCode = info;
                break;
            case LOGIN_TYPE:
                loginType = info;
                break;
        }
    }

    /**
     * Each string field must be non-null here because length() is called on it; values loaded by
     * UnSerialize default to the empty string.
     */
    private void Serialize() {
        SharedPreferences.Editor edit = mSp.edit();
        // Clearing mAccountPswd first makes the length check below remove the stored password
        // entry.
        if (mRemberPswd == false) {
            mAccountPswd = "";
            edit.putString(CONST_ORAY_ACCOUNT_PSWD, "");
            edit.putString(CONST_ORAY_REMBER_PSWD, "false");
        } else
            edit.putString(CONST_ORAY_REMBER_PSWD, "true");

        if (mAutoLogin)
            edit.putString(CONST_ORAY_ACCOUNT_AUTOLOGIN, "true");
        else
            edit.putString(CONST_ORAY_ACCOUNT_AUTOLOGIN, "false");

        // Name, key code and login type are written only when non-empty, so setting one to ""
        // keeps the previously stored value rather than clearing it.
        if (mAccountName.length() > 0)
            edit.putString(CONST_ORAY_ACCOUNT_NAME, mAccountName);

        // Only the encrypted form is stored, e.g. "abc" is kept as getEncString("abc") and turned
        // back by getDecString on load.
        if (mAccountPswd.length() > 0)
            edit.putString(CONST_ORAY_ACCOUNT_PSWD, mDES.getEncString(mAccountPswd));
        else
            edit.remove(CONST_ORAY_ACCOUNT_PSWD);

        if (mkeyCode.length() > 0)
            edit.putString(CONST_ORAY_KEY_CODE, mkeyCode);

        if (loginType.length() > 0)
            edit.putString(CONST_ORAY_LOGIN_TYPE, loginType);

        edit.apply();
    }

    private void UnSerialize() {
        SharedPreferences sp = mSp;

        mAccountName = sp.getString(CONST_ORAY_ACCOUNT_NAME, "");
        mAccountPswd = sp.getString(CONST_ORAY_ACCOUNT_PSWD, "");
        mkeyCode = sp.getString(CONST_ORAY_KEY_CODE, "");
        loginType = sp.getString(CONST_ORAY_LOGIN_TYPE, "");


        if (!TextUtils.isEmpty(mAccountPswd))
            mAccountPswd = mDES.getDecString(mAccountPswd);

        // Missing entries default to "true", so on a first run auto-login and remember-password
        // both start enabled; any other stored text reads as false.
        mAutoLogin = sp.getString(CONST_ORAY_ACCOUNT_AUTOLOGIN, "true").equalsIgnoreCase("true");
        mRemberPswd = sp.getString(CONST_ORAY_REMBER_PSWD, "true").equalsIgnoreCase("true");
    }

}
