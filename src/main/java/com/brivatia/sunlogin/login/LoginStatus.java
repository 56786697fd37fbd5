/*
 * Maps login status codes to the dialog title, button text and link shown when a login is limited
 * by host count or license state. Five Status error codes are handled: getDialogButtonRes,
 * getDialogTitleRes and getBrowseRul each have a branch for every one of them, and any other
 * status falls through to a Confirm string or an empty link. isLoginLimit is true for exactly
 * these five, so a new limiting status needs a branch in every method.
 */
package com.brivatia.sunlogin.login;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.StatisticUtil;

public class LoginStatus {

    public static int getLoginStatusRes(int status, boolean appExist) {
        // Passes the status and appExist through to Status.valueOf, which supplies the message
        // resource.
        return Status.valueOf(status, appExist);
    }

    public static int getDialogButtonRes(int status) {
        // The initial value is replaced on every branch. Building the button also sends a
        // statistics event, so calling this more than once reports the event again.
        int resId = R.string.button_renew_im;
        if (Status.ERROR_HOST_OUTOF_LIMIT.errorCode == status) {
            resId = R.string.button_update_im;
            // Host-out-of-limit, license-not-enough and license-switch all send the same event
            // label.
            StatisticUtil.sendSensorEvent("登录_限制", "登录注册_主机数已用完");
        } else if (Status.ERROR_ANDROID_LICENSE_USELESS.errorCode == status) {
            resId = R.string.free_to_receive;
            StatisticUtil.sendSensorEvent("登录_限制", "登录注册_无服务");
        } else if (Status.ERROR_ANDROID_LICENSE_EXPIRE.errorCode == status) {
            resId = R.string.button_renew_im;
            StatisticUtil.sendSensorEvent("登录_限制", "登录注册_服务过期");
        } else if (Status.ERROR_ANDROID_LICENSE_NOT_ENOUGH.errorCode == status) {
            resId = R.string.button_renew_im;
            StatisticUtil.sendSensorEvent("登录_限制", "登录注册_主机数已用完");
        } else if (Status.ERROR_ANDROID_LICENSE_SWITCH.errorCode == status) {
            resId = R.string.button_renew_im;
            StatisticUtil.sendSensorEvent("登录_限制", "登录注册_主机数已用完");
        } else {
            // Statuses outside the five limits get a plain Confirm button and send no event.
            resId = R.string.Confirm;
        }
        return resId;
    }

    public static int getDialogTitleRes(int status) {
        int resId = R.string.button_getLicense_title;
        if (Status.ERROR_HOST_OUTOF_LIMIT.errorCode == status) {
            resId = R.string.button_update_im_title;
        } else if (Status.ERROR_ANDROID_LICENSE_USELESS.errorCode == status) {
            resId = R.string.button_getLicense_title;
        } else if (Status.ERROR_ANDROID_LICENSE_EXPIRE.errorCode == status) {
            resId = R.string.button_renew_im_title;
        } else if (Status.ERROR_ANDROID_LICENSE_NOT_ENOUGH.errorCode == status) {
            resId = R.string.button_getLicense_title;
        } else if (Status.ERROR_ANDROID_LICENSE_SWITCH.errorCode == status) {
            resId = R.string.button_getLicense_title;
        } else {
            resId = R.string.Confirm;
        }
        return resId;
    }

    public static String getBrowseRul(int status) {
        // Host-out-of-limit gets its own link, the other four limit statuses share one, and any
        // other status returns an empty string.
        String url = "http://url.example/Ztasqs";
        if (Status.ERROR_HOST_OUTOF_LIMIT.errorCode == status) {
            url = "http://url.example/GHtYda";
        } else if (Status.ERROR_ANDROID_LICENSE_USELESS.errorCode == status) {
            url = "http://url.example/Ztasqs";
        } else if (Status.ERROR_ANDROID_LICENSE_EXPIRE.errorCode == status) {
            url = "http://url.example/Ztasqs";
        } else if (Status.ERROR_ANDROID_LICENSE_NOT_ENOUGH.errorCode == status) {
            url = "http://url.example/Ztasqs";
        } else if (Status.ERROR_ANDROID_LICENSE_SWITCH.errorCode == status) {
            url = "http://url.example/Ztasqs";
        } else {
            url = "";
        }
        return url;
    }

    public static boolean isLoginLimit(int status) {
        return Status.ERROR_ANDROID_LICENSE_EXPIRE.errorCode == status ||
                Status.ERROR_ANDROID_LICENSE_NOT_ENOUGH.errorCode == status ||
                Status.ERROR_ANDROID_LICENSE_SWITCH.errorCode == status ||
                Status.ERROR_HOST_OUTOF_LIMIT.errorCode == status ||
                Status.ERROR_ANDROID_LICENSE_USELESS.errorCode == status;
    }
}
