// Stand-in for the one-key sign-in SDK (com.mobile.auth.gatewayauth) PhoneNumberAuthHelper, an outside sign-in
// service: no carrier is asked and no page is shown. The environment is usable only when TelephonyManager reports
// the phone number; then getLoginToken answers 600001 (page up) and 600000 with the token "onekey:<number>".
// Otherwise the answer is a failure: 600007 without a SIM card, else 600011. Results come on the main thread.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_LOGIN = 2;
    private static PhoneNumberAuthHelper instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private Context context;
    private TokenResultListener listener;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        instance.listener = listener;
        return instance;
    }

    /**
     * The SDK info is taken and dropped here, while the SDK needs it to identify the app before it
     * can issue tokens.
     */
    public void setAuthSDKInfo(String info) {
    }

    public void clearPreInfo() {
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    /** Reports 600024 (usable) or a failure through the listener. */
    public void checkEnvAvailable(int type) {
        // The requested type is ignored: any type gets the same answer, and only the phone number
        // reported by TelephonyManager decides it.
        if (phoneNumber(context) != null) answer(true, "600024", "Terminal supports authentication", null);
        else fail();
    }

    /**
     * The timeout is ignored and the token is "onekey:" plus the SIM's number, while the SDK's
     * token does not carry the number itself.
     */
    public void getLoginToken(Context context, int timeout) {
        String number = phoneNumber(context);
        if (number == null) {
            fail();
            return;
        }
        answer(true, "600001", "Authorization page started", null);
        answer(true, "600000", "Token obtained", "onekey:" + number);
    }

    /**
     * Nothing to hide here, while the SDK hides the loading indicator on its sign-in page.
     */
    public void hideLoginLoading() {
    }

    /**
     * Nothing to close here, while the SDK closes its sign-in page.
     */
    public void quitLoginPage() {
    }

    public String getCurrentCarrierName() {
        TelephonyManager tm = telephony(context);
        String op = tm != null ? tm.getSimOperator() : null;
        if (op == null) return "";
        switch (op) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "CMCC";
            case "46001": case "46006": case "46009":
                return "CUCC";
            case "46003": case "46005": case "46011":
                return "CTCC";
            default:
                return "";
        }
    }

    // No page is shown: its settings, custom views and click listener are taken and dropped.
    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void addAuthRegistViewConfig(String id, AuthRegisterViewConfig config) {
    }

    public void removeAuthRegisterViewConfig() {
    }

    private void fail() {
        TelephonyManager tm = telephony(context);
        boolean noSim = tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY;
        answer(false, noSim ? "600007" : "600011", noSim ? "No SIM card" : "Failed to get the phone number", null);
    }

    private void answer(boolean success, String code, String msg, String token) {
        final TokenResultListener l = listener;
        if (l == null) return;
        final String json;
        try {
            JSONObject o = new JSONObject().put("code", code).put("msg", msg);
            if (token != null) o.put("token", token);
            json = o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> {
            if (success) l.onTokenSuccess(json);
            else l.onTokenFailed(json);
        });
    }

    private static TelephonyManager telephony(Context context) {
        return context != null ? (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) : null;
    }

    private static String phoneNumber(Context context) {
        TelephonyManager tm = telephony(context);
        try {
            String number = tm != null ? tm.getLine1Number() : null;
            return TextUtils.isEmpty(number) ? null : number.trim();
        } catch (SecurityException e) {
            return null;
        }
    }
}
