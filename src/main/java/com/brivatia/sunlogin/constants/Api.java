/*
 * Request addresses, each a compile-time constant made of the SLAPI host plus a path, so the host
 * is written in one place. Because these are compile-time strings, other classes get them copied
 * in when compiled, and a change to SLAPI needs those classes rebuilt as well.
 */
package com.brivatia.sunlogin.constants;

/**
 * Server addresses. The host "slapi.example" is a placeholder that SunloginApplication.ReplaceSlapi
 * swaps for the configured server (SunloginApplication.setSlapi) in every NoHttp request.
 */
public class Api {

    /**
     * No trailing slash; every path supplies its own leading one.
     */
    private static final String SLAPI = "http://slapi.example";

    //账号登录(验证码/一键登录), 二维码登录
    public static final String LOGIN_ACCOUNT = SLAPI + "/api/account/login";
    public static final String LOGIN_TOKEN = SLAPI + "/api/account/token";
    public static final String SEND_LOGIN_CODE = SLAPI + "/api/account/securecode";
    public static final String USER_REGISTER = SLAPI + "/api/account/complete";
    public static final String SCAN_LOGIN = SLAPI + "/api/qrlogin/code";

    //注册
    public static final String REGISTER_CHECK = SLAPI + "/api/register/check";
    public static final String REGISTER_SEND_CODE = SLAPI + "/api/register/code";
    public static final String REGISTER_PHONE = SLAPI + "/api/register/phone";
    public static final String REGISTER_ACCOUNT = SLAPI + "/api/register/account";
    public static final String REGISTER_EMAIL = SLAPI + "/api/register/email";

    //主机
    public static final String GENERATION_HOST = SLAPI + "/api/host/generate";
    public static final String UPDATE_HOST_NAME = SLAPI + "/api/host/name";
    public static final String RENEW_INFO = SLAPI + "/api/service/renew";
    public static final String PRIVACY = SLAPI + "/api/privacy";
    public static final String PUSH_TOKEN = SLAPI + "/api/push/token";
    public static final String FEEDBACK = SLAPI + "/api/feedback";

    //定制版与升级
    public static final String CUSTOMIZE_EXIST = SLAPI + "/api/customize/exist";
    public static final String CUSTOMIZE_INFO = SLAPI + "/api/customize/info";
    public static final String CUSTOMIZE_VERSION = SLAPI + "/api/upgrade/client";
    public static final String UU_PRO_UPGRADE = SLAPI + "/api/upgrade/uupro";

    //长连接
    public static final String CLIENT_ID = SLAPI + "/keepalive/client";
    public static final String CLIENT_LOGIN = SLAPI + "/keepalive/login";
    public static final String BIND_TERMINAL = SLAPI + "/keepalive/terminal";
    public static final String UNBIND_TERMINAL = SLAPI + "/keepalive/terminal";

    //网页
    public static final String URL_RENEW = SLAPI + "/renew";
    public static final String URL_VIP_CONTACT = SLAPI + "/contact";
}
