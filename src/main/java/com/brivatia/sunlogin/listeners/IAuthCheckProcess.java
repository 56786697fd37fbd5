/*
 * Drives a login authorization check. oAuthCheck takes the activity, an SDK info string and a
 * listener for results, and the other methods start or leave the login. ResultCode groups failure
 * codes as strings, matching the String parameter of onLoginFail.
 */
package com.brivatia.sunlogin.listeners;

import android.app.Activity;

public interface IAuthCheckProcess {

    void oAuthCheck(Activity activity, String sdkInfo, IAuthCheckListener listener);

    void doLogin();

    void quitLogin();

    void quitLoginPage();

    interface ResultCode {
        String CODE_ERROR_NETWORK = "600031"; //无网
        String CODE_ERROR_SDK_INFO_INVALID = "600034"; //Android端授权信息校验异常
        String CODE_ERROR_NO_SIM_FAIL = "600007";
        String CODE_ERROR_OPERATOR_UNKNOWN_FAIL = "600009";
        String CODE_ERROR_NO_MOBILE_NETWORK_FAIL = "600008";
        String CODE_ERROR_GET_CONFIG_FAIL = "600004";
        String CODE_GET_TOKEN_FAIL = "600011";
        String CODE_ERROR_FUNCTION_TIME_OUT = "600015";
        String CODE_ERROR_PHONE_UNSAFE_FAIL = "600005";
    }
}
