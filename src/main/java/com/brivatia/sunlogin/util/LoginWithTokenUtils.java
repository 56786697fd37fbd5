/*
 * Handles login by token and what follows it. loginAccountWithToken stores the token, asks the
 * service for a key, passes that key to the native client and returns the status stream of a
 * LoginUIModel. That model is created lazily in a static field, which cancelLogin also uses.
 * handleLoginError turns an error code into dialog data, fetching renew or upgrade links for limit
 * errors; its two-argument form reuses the stored token. After success, callLoginSuccess records
 * the user and opens the next screen, and saveTokenWithConfig stores auto-login with the host
 * code.
 */
package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.bean.ClientInfoBean;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.bean.LoginErrorRes;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.login.LoginStatus;
import com.brivatia.sunlogin.login.ServiceStatus;
import com.brivatia.sunlogin.login.Status;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.throwable.RxThrowable;
import com.brivatia.sunlogin.view.AccessPwdVerifyUI;
import com.brivatia.sunlogin.view.CustomConfig;
import com.brivatia.sunlogin.view.LoginUI.LoginUIModel;
import com.brivatia.sunlogin.view.MainUI.MainUIView;

import io.reactivex.Flowable;

import org.json.JSONObject;

public class LoginWithTokenUtils {


    /**
     * Message of every RxThrowable raised in the token flow. The code is the server code, or 0
     * when the key is missing.
     */
    private static final String LOGIN_WITH_TOKEN_ERROR = "LOGIN_WITH_TOKEN_ERROR";

    //当前token
	private static String mToken;

	//登录model
	private static LoginUIModel model;

	public static Flowable<ServiceStatus> loginAccountWithToken(String token, Context context) {
		// Stored before any request, so getToken and the two-argument handleLoginError can still
		// supply it when this flow fails.
		mToken = token;
		ClientInfoBean clientInfoBean = DeviceInfoUtils.buildClientInfo(context);
		return RequestServiceUtils
				.generationHost(clientInfoBean.getMacAddress(),
						clientInfoBean.getHostName(), token)
				.flatMap(response -> {
					int errCode = JSONUtils.parseJsonInt(response, "code");
					// A nonzero server code fails the stream with that code. The flow continues
					// only with a non-empty datas.key.
					if (errCode != 0) {
						return Flowable.error(new RxThrowable(errCode, LOGIN_WITH_TOKEN_ERROR));
					}
					JSONObject object = new JSONObject(response);
					// getJSONObject throws when "datas" is absent, and inside flatMap that becomes
					// an error on the stream.
					JSONObject result = object.getJSONObject("datas");
					if (result.has("key") && !TextUtils.isEmpty(result.getString("key"))) {
						return Flowable.just(result.getString("key"));
					} else {
						return Flowable.error(new RxThrowable(errCode, LOGIN_WITH_TOKEN_ERROR));
					}
				})
				.flatMap(t -> {
					// The native login is started with the key first, and then the status stream
					// is taken from the model. The model is kept after creation so cancelLogin can
					// clear its status later.
					RemoteClientJNI.getInstance().loginWithCode(t, clientInfoBean);
					if (model == null) {
						model = new LoginUIModel();
					}
					return model.getLoginStatus(RemoteClientJNI.getInstance());
				});
	}


	public static void callLoginSuccess(FragmentUI ui) {
		// A null ui makes the call a no-op.
		if (ui == null) {
			return;
		}

		Activity activity = ui.getActivity();
		AccessPasswordUtil.resetPassword(activity);

		// The custom password is read after the reset, and whether it is empty decides the screen
		// opened at the end.
		String adPWD = AccessPasswordUtil.getCustomPassword(activity);
		// Logs only "empty" or "set", never the value itself.
		LogUtil.i("SunloginClient", "Password>>>" + (TextUtils.isEmpty(adPWD) ? "empty" : "set"));

		String userID = RemoteClientJNI.getInstance().getUserId();
		((SunloginApplication) activity.getApplication()).setAlias(userID);

		RemoteClientJNI.setLoginSuccess(true);
		TruckMessageUtils.onProfileLogin(userID);
		TruckMessageUtils.onEvent(activity, "_login_button");

		String username = ui.getConfig().GetAccountInfo(Config.ACCOUNTFIELD.NAME);
		TruckMessageUtils.onProfileSignIn(username);
		CustomConfig.buildCustomConfig();
		Bundle bundle;
		// With no access password, AccessPwdVerifyUI opens with param_must_set true. Otherwise
		// MainUIView opens with no arguments.
		if (TextUtils.isEmpty(adPWD)) {
			bundle = new Bundle();
			bundle.putBoolean("param_must_set", true);
			ui.startFragment(AccessPwdVerifyUI.class, bundle, true);
		} else {
			ui.startFragment(MainUIView.class, null, true);
		}

	}

    public static void cancelLogin() {
        RemoteClientJNI.getInstance().cancelLogin();
        // Status is cleared only if a token login has already created the model.
        if (model != null) {
            model.clearLoginStatus(RemoteClientJNI.getInstance());
        }
    }

    public static Flowable<LoginErrorRes> handleLoginError(int errorCode, Context context) {
		// Key, username and password are passed as null. Only the token from the last
		// loginAccountWithToken call is sent.
		return handleLoginError(errorCode, context, null, null, null, getToken());
	}

	public static Flowable<LoginErrorRes> handleLoginError(int errorCode, Context context, String key, String username, String password, String token) {
		String message = context.getString(LoginStatus.getLoginStatusRes(errorCode,false),
				context.getString(R.string.sunlogin_app_name));
		// Only limit errors query the server. Any other code returns at once a result whose flag
		// is false and which carries just the message.
		if (LoginStatus.isLoginLimit(errorCode)) {
			String buttonStr = context.getString(LoginStatus.getDialogButtonRes(errorCode));
			String titleStr = context.getString(LoginStatus.getDialogTitleRes(errorCode));
			// If the request or parsing fails, the result still carries the local title, message,
			// button and default URL, so the stream does not end in error.
			return RequestServiceUtils.getRenewUrl(key, username, password, token)
					.map(JSONUtils::parseJSONResult)
					.compose(SubscribeUtils.switchSchedulers())
					.flatMap(renewBean -> {
						// The upgrade URL is used only for ERROR_HOST_OUTOF_LIMIT when it is
						// non-empty. Otherwise the first non-empty of the service upgrade URL and
						// the renew URL wins, and failing both, the LoginStatus default stays.
						String browseRul = LoginStatus.getBrowseRul(errorCode);
						if (errorCode == Status.ERROR_HOST_OUTOF_LIMIT.errorCode
								&& !TextUtils.isEmpty(renewBean.getUpgradeurl())) {
							browseRul = renewBean.getUpgradeurl();
						} else if (!TextUtils.isEmpty(renewBean.getServiceUpgradeUrl())){
							browseRul = renewBean.getServiceUpgradeUrl();
						} else if (!TextUtils.isEmpty(renewBean.getRenewurl())) {
							browseRul = renewBean.getRenewurl();
						}

						// Each server text, when non-empty, replaces the matching local string.
						String mTitle = TextUtils.isEmpty(renewBean.getServiceTitle()) ? titleStr : renewBean.getServiceTitle();
						String mMessaage = TextUtils.isEmpty(renewBean.getServiceTip()) ? message : renewBean.getServiceTip();
						String mButton = TextUtils.isEmpty(renewBean.getServiceConfirmTips()) ? buttonStr : renewBean.getServiceConfirmTips();
						return Flowable.just(new LoginErrorRes(true, mMessaage, mTitle, browseRul, mButton));
					})
					.onErrorReturn(throwable -> new LoginErrorRes(true,
							message, titleStr, LoginStatus.getBrowseRul(errorCode), buttonStr));

		 } else {
			return Flowable.just(new LoginErrorRes(false, message));
		}
	}

    public static String getToken() {
        return mToken;
    }

	/**
	 * 保存凭证
	 */
	public static void saveTokenWithConfig(FragmentUI ui) {
		// A null ui makes the call a no-op.
		if (ui == null) {
			return;
		}
		String code = ConfigUtils.getHostInfo().getCode();
		Config config = ui.getConfig();
		config.SetAutoLogin(true);
		// Name and password are cleared and the host code is stored as KEYCODE, so the host code
		// is the only credential kept.
		config.SetAccountInfo(Config.ACCOUNTFIELD.NAME, "");
		config.SetAccountInfo(Config.ACCOUNTFIELD.PSWD, "");
		config.SetAccountInfo(Config.ACCOUNTFIELD.KEYCODE, code);
		config.SetAccountInfo(Config.ACCOUNTFIELD.LOGIN_TYPE,
				//定制版且非单账号时使用账号登录类型
				Customization.getInstance().isCustomizable()
						&& !Customization.getInstance().isSingleAccount()
						? "login_account"
						: "login_keycode");

		// None of the settings above persist until save runs after all the setters.
		config.save();
	}


}
