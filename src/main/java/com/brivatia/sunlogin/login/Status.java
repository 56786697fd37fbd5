/*
 * Maps the engine's sign-in error codes to message resource ids. A linear lookup changes the
 * message when the sign-in used a host key.
 */
package com.brivatia.sunlogin.login;

import com.brivatia.sunlogin.service.R;

/**
 * Sign-in error codes of the engine and the message shown for each. Messages may take the app
 * name as %s.
 */
public enum Status {
    ERROR_ACCOUNT_NOT_EXIST(1, R.string.ec_account_auth_fail),
    ERROR_PASSWORD_WRONG(2, R.string.ec_account_auth_fail),
    ERROR_KEYCODE_INVALID(3, R.string.ec_keycode_invalid),
    CLIENT_ERROR_CONNECT_FAILED(10, R.string.ec_connectsrv_fail),
    ERROR_NET_ERROR(11, R.string.enet_net_error),
    ERROR_HOST_OUTOF_LIMIT(20, R.string.ec_host_outof_limit),
    ERROR_ANDROID_LICENSE_USELESS(21, R.string.ec_license_useless),
    ERROR_ANDROID_LICENSE_EXPIRE(22, R.string.ec_license_expire),
    ERROR_ANDROID_LICENSE_NOT_ENOUGH(23, R.string.ec_license_not_enough),
    ERROR_ANDROID_LICENSE_SWITCH(24, R.string.ec_license_switch);

    /**
     * Codes are unique per constant, but the account and password constants share one message.
     */
    public final int errorCode;
    public final int resourceId;

    Status(int errorCode, int resourceId) {
        this.errorCode = errorCode;
        this.resourceId = resourceId;
    }

    /**
     * The message for a code. byKey is true when the sign-in went by host key (key-code or token
     * login): an account or password refusal then means the key no longer signs in. Unknown
     * codes get the general login failure.
     */
    public static int valueOf(int errorCode, boolean byKey) {
        // Linear scan over the constants. Code 2 gives ec_keycode_invalid with byKey true and
        // ec_account_auth_fail with byKey false; code 99 gives login_fail.
        for (Status status : values()) {
            if (status.errorCode == errorCode) {
                if (byKey && (status == ERROR_ACCOUNT_NOT_EXIST || status == ERROR_PASSWORD_WRONG)) {
                    return ERROR_KEYCODE_INVALID.resourceId;
                }
                return status.resourceId;
            }
        }
        return R.string.login_fail;
    }
}
