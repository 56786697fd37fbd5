/*
 * Builds one request description per server endpoint and hands it to
 * NoHttpRequestUtils.NoHttpRequest, which sends it and delivers the body as a Flowable. Form
 * requests go through formRequest with a parameter map filled by put, which skips empty values.
 * JSON requests go through jsonRequest with a ready-made body. Endpoints that need a login add a
 * Bearer header through bearer, while updateHostName uses basic authentication instead. Each
 * request carries its own message number from 101 to 120.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.text.TextUtils;

import com.brivatia.sunlogin.bean.PackageCreateBean;
import com.brivatia.sunlogin.bean.RequestBean;
import com.brivatia.sunlogin.constants.Api;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.entity.PostType;
import com.brivatia.sunlogin.nohttp.NoHttpRequestUtils;
import com.yolanda.nohttp.RequestMethod;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Flowable;

/**
 * 服务器接口请求. Every call returns the raw reply body (JSON or XML, see each method); a non-2xx
 * reply ends the stream with RxThrowable(http code, body).
 */
public class RequestServiceUtils {

    private static final String SMS = "sms";
    private static final String VOICE = "voice";

    /**
     * Body: the one-key login JSON or the securecode JSON. Reply JSON
     * access_token. HTTP 202 (no account for that phone, body has "mobile") is turned into an
     * error, as are 403 and 429.
     */
    public static Flowable<String> loginAccount(String json) {
        // The JSON string is sent unchanged as the body; the caller builds it for either login
        // kind.
        RequestBean<String> bean = jsonRequest(Api.LOGIN_ACCOUNT, json, 101);
        // 202 is a 2xx status and would otherwise count as success, so it is marked on the bean as
        // an error status.
        bean.setErrorResponseCode(HttpURLConnection.HTTP_ACCEPTED);
        return NoHttpRequestUtils.NoHttpRequest(bean);
    }

    /**
     * JSON reply {"code":0|6001|...}.
     */
    public static Flowable<String> sendPhoneVerifyCode(String phone, boolean isSms) {
        Map<String, String> params = new HashMap<>();
        put(params, "mobile", phone);
        // A false isSms sends medium=voice instead of sms; the same mapping is used by every
        // registration call below.
        put(params, "medium", isSms ? SMS : VOICE);
        return post(Api.SEND_LOGIN_CODE, params, 102);
    }

    /**
     * JSON reply {"code":0,"datas":{"key":"..."}}; the key is what the engine logs in with.
     */
    public static Flowable<String> generationHost(String mac, String hostName, String token) {
        Map<String, String> params = new HashMap<>();
        put(params, "mac", mac);
        put(params, "hostname", hostName);
        RequestBean<String> bean = formRequest(Api.GENERATION_HOST, RequestMethod.POST, params, 103);
        // A null or empty token sends the request with no Authorization header rather than failing
        // here.
        bearer(bean, token);
        return NoHttpRequestUtils.NoHttpRequest(bean);
    }

    /**
     * JSON reply with renewurl, upgradeurl, serviceTitle, serviceTip, serviceConfirmTips,
     * serviceUpgradeUrl.
     */
    public static Flowable<String> getRenewUrl(String key, String username, String password, String token) {
        Map<String, String> params = new HashMap<>();
        put(params, "key", key);
        put(params, "account", username);
        // A null or empty username or password is left out of the form fields entirely instead of
        // being sent blank.
        put(params, "password", password);
        RequestBean<String> bean = formRequest(Api.RENEW_INFO, RequestMethod.POST, params, 104);
        bearer(bean, token);
        return NoHttpRequestUtils.NoHttpRequest(bean);
    }

    /**
     * Completes the account of a phone verified by code or one-key. JSON reply with "account".
     */
    public static Flowable<String> userRegister(String json) {
        // Unlike loginAccount no extra error status is set, so only non-2xx replies end the stream
        // with an error.
        return NoHttpRequestUtils.NoHttpRequest(jsonRequest(Api.USER_REGISTER, json, 105));
    }

    /**
     * Whether a phone number or account name is still free. XML reply with error_code.
     */
    public static Flowable<String> validationPhone(String account) {
        Map<String, String> params = new HashMap<>();
        put(params, "account", account);
        // A GET, so the account value travels in the query string.
        return get(Api.REGISTER_CHECK, params, 106);
    }

    /**
     * XML reply with error_code.
     */
    public static Flowable<String> registerSendSMSCode(Context context, String phone, boolean isSms) {
        Map<String, String> params = new HashMap<>();
        put(params, "mobile", phone);
        put(params, "medium", isSms ? SMS : VOICE);
        return post(Api.REGISTER_SEND_CODE, params, 107);
    }

    /**
     * Register by phone number; the phone number is the account name. XML reply with error_code.
     */
    public static Flowable<String> registerAccount(Context context, String account, String password, String captcha, boolean isSms) {
        Map<String, String> params = new HashMap<>();
        // The phone number goes as mobile; this variant sends no separate account field.
        put(params, "mobile", account);
        put(params, "password", password);
        put(params, "code", captcha);
        put(params, "medium", isSms ? SMS : VOICE);
        return post(Api.REGISTER_PHONE, params, 108);
    }

    /**
     * Register an account name bound to a verified phone. XML reply with error_code.
     */
    public static Flowable<String> registerAccount(Context context, String account, String mobile, String code, String password, boolean isSms) {
        // Told apart from the phone-only overload by its parameters and its endpoint: here an
        // account name is sent next to the verified mobile and its code.
        Map<String, String> params = new HashMap<>();
        put(params, "account", account);
        put(params, "mobile", mobile);
        put(params, "code", code);
        put(params, "password", password);
        put(params, "medium", isSms ? SMS : VOICE);
        return post(Api.REGISTER_ACCOUNT, params, 109);
    }

    /**
     * XML reply with error_code.
     */
    public static Flowable<String> registerAccountEmail(Context context, String account, String email, String password, String nickName) {
        Map<String, String> params = new HashMap<>();
        put(params, "account", account);
        put(params, "email", email);
        put(params, "password", password);
        put(params, "nickname", nickName);
        // A null or empty nickName is simply not sent.
        return post(Api.REGISTER_EMAIL, params, 110);
    }

    /**
     * XML reply with code and message.
     */
    public static Flowable<String> sendFeedBack(String account, String content, String contact) {
        Map<String, String> params = new HashMap<>();
        put(params, "account", account);
        put(params, "content", content);
        put(params, "contact", contact);
        return post(Api.FEEDBACK, params, 111);
    }

    /**
     * Authorised by the host's licence; the reply contains SUCCESS.
     */
    public static Flowable<String> updateHostName(HostInfo hostInfo, String newName) {
        Map<String, String> params = new HashMap<>();
        // hostInfo must not be null; an empty fastcode is dropped like any other empty value.
        put(params, "fastcode", hostInfo.getFastcode());
        put(params, "hostname", newName);
        RequestBean<String> bean = formRequest(Api.UPDATE_HOST_NAME, RequestMethod.POST, params, 112);
        // Basic authentication from RefreshTokenUtils is used here instead of the Bearer token the
        // other host calls take.
        bean.header("Authorization", RefreshTokenUtils.getInstance().getBasicAuthentication());
        return NoHttpRequestUtils.NoHttpRequest(bean);
    }

    /**
     * JSON reply {"agreement":b,"privacy":{"time":t,"agreement":b},"license":{"time":t,"agreement":b}}.
     */
    public static Flowable<String> queryPrivacy(String account) {
        Map<String, String> params = new HashMap<>();
        put(params, "account", account);
        // Same URL as agreePrivacy; the two calls differ only in the HTTP method.
        return get(Api.PRIVACY, params, 113);
    }

    public static Flowable<String> agreePrivacy(String account) {
        Map<String, String> params = new HashMap<>();
        put(params, "account", account);
        return post(Api.PRIVACY, params, 114);
    }

    public static Flowable<String> registerToken(String deviceToken, String device, String os, String version) {
        Map<String, String> params = new HashMap<>();
        put(params, "token", deviceToken);
        put(params, "device", device);
        put(params, "os", os);
        put(params, "version", version);
        return post(Api.PUSH_TOKEN, params, 115);
    }

    /**
     * JSON reply {"datas":{"downloadurl","upgrade","lastest","version_log"}}.
     */
    public static Flowable<String> customizationVersionCheck(String account, String appVersion, String license, String customizeKey) {
        Map<String, String> params = new HashMap<>();
        put(params, "account", account);
        put(params, "version", appVersion);
        put(params, "license", license);
        put(params, "customizekey", customizeKey);
        return get(Api.CUSTOMIZE_VERSION, params, 116);
    }

    /**
     * JSON reply with access_token; a wrong account or password is HTTP 401.
     */
    public static Flowable<String> loginForToken(String user, String password) {
        Map<String, String> params = new HashMap<>();
        put(params, "account", user);
        put(params, "password", password);
        // A 401 is not 2xx, so wrong credentials end the stream with RxThrowable carrying 401 and
        // the body.
        return post(Api.LOGIN_TOKEN, params, 117);
    }

    /**
     * JSON reply {"code":0} when the customization package exists.
     */
    public static Flowable<String> checkCustomizeExist(String key) {
        Map<String, String> params = new HashMap<>();
        put(params, "key", key);
        return get(Api.CUSTOMIZE_EXIST, params, 118);
    }

    /**
     * JSON reply {"code","key","password"}: the host key and access password of this device in
     * the customization package.
     */
    public static Flowable<PackageCreateBean> getCustomizeInfo(String key, String mac, String fastCode, String accessToken) {
        Map<String, String> params = new HashMap<>();
        put(params, "key", key);
        put(params, "mac", mac);
        put(params, "fastcode", fastCode);
        RequestBean<String> bean = formRequest(Api.CUSTOMIZE_INFO, RequestMethod.POST, params, 119);
        bearer(bean, accessToken);
        // Missing code gives -1 and a missing key or password gives "" through optString, e.g.
        // {"code":0,"key":"k1"} gives code 0, key k1 and an empty password. A body that is not a
        // JSON object makes the JSONObject constructor throw, which ends the stream with that
        // JSONException.
        return NoHttpRequestUtils.NoHttpRequest(bean).map(json -> {
            JSONObject object = new JSONObject(json);
            PackageCreateBean packageCreateBean = new PackageCreateBean();
            packageCreateBean.setCode(object.optInt("code", -1));
            packageCreateBean.setKey(object.optString("key"));
            packageCreateBean.setPassword(object.optString("password"));
            return packageCreateBean;
        });
    }

    /**
     * JSON reply {"code":0,"datas":{"isupgrade","isforce","downloadurl","version","description"}}.
     */
    public static Flowable<String> uuCheckUpgrade(String version) {
        Map<String, String> params = new HashMap<>();
        put(params, "version", version);
        return get(Api.UU_PRO_UPGRADE, params, 120);
    }

    private static Flowable<String> post(String url, Map<String, String> params, int what) {
        return NoHttpRequestUtils.NoHttpRequest(formRequest(url, RequestMethod.POST, params, what));
    }

    /**
     * NoHttp puts GET parameters into the query string.
     */
    private static Flowable<String> get(String url, Map<String, String> params, int what) {
        return NoHttpRequestUtils.NoHttpRequest(formRequest(url, RequestMethod.GET, params, what));
    }

    private static RequestBean<String> formRequest(String url, RequestMethod method, Map<String, String> params, int what) {
        RequestBean<String> bean = new RequestBean<>();
        // setParams takes the map after put has filtered it, so only non-empty values reach the
        // request.
        bean.setUrl(url).setRequestMethod(method).setParams(params).setMessageWhat(what);
        return bean;
    }

    private static RequestBean<String> jsonRequest(String url, String json, int what) {
        RequestBean<String> bean = new RequestBean<>();
        // No parameter map is set; the raw JSON string is the whole body and PostType.JSON marks
        // it as such.
        bean.setUrl(url).setRequestMethod(RequestMethod.POST).setPostType(PostType.JSON)
                .setRequestBody(json).setMessageWhat(what);
        return bean;
    }

    private static void bearer(RequestBean<String> bean, String token) {
        if (!TextUtils.isEmpty(token)) {
            // The header value is "Bearer " followed by the token, e.g. token abc gives Bearer
            // abc.
            bean.header("Authorization", "Bearer " + token);
        }
    }

    /**
     * Empty values are left out.
     */
    private static void put(Map<String, String> params, String key, String value) {
        // TextUtils.isEmpty is true for both null and "", so e.g. a null hostname or an empty
        // nickname is left out of the request instead of being sent blank.
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }
}
