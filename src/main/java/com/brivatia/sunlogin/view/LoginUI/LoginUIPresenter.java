/*
 * Drives the login screen. Account and key-code logins first subscribe to the model's status
 * stream, then run the JNI login on a short-task pool thread. One-key login goes through an
 * auth-check SDK callback, exchanges its token over HTTP and then logs in with the resulting
 * access token. View calls check getView() for null first, since the view may be detached. Three
 * disposables track the running streams, and cancelDisposable disposes them together; isGotoOneKey
 * and startAutoCheck are shared between checkOneKeyStatus and its listener.
 */
package com.brivatia.sunlogin.view.LoginUI;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.StringRes;

import com.brivatia.sunlogin.auth.AuthCheckImpl;
import com.brivatia.sunlogin.bean.ClientInfoBean;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.listeners.IAuthCheckListener;
import com.brivatia.sunlogin.listeners.IAuthCheckProcess;
import com.brivatia.sunlogin.login.LoginStatus;
import com.brivatia.sunlogin.login.Status;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.throwable.RxThrowable;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.util.DeviceInfoUtils;
import com.brivatia.sunlogin.util.JSONUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.LoginWithTokenUtils;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SubscribeUtils;
import com.brivatia.sunlogin.util.ThreadPoolManager;
import com.brivatia.sunlogin.util.UIUtils;

import java.net.HttpURLConnection;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

public class LoginUIPresenter extends LoginUIContract.Presenter<LoginUIContract.ILoginUIView> {
    private final LoginUIModel mModel;
    private static final String TAG = LoginUIPresenter.class.getSimpleName();
    private Disposable renewErrorDisposable;
    private Disposable loginWithOneKeyDisposable;
    private Disposable registerLoginStatusDisposable;
    /**
     * Set while the one-key SDK flow is under way, and checkOneKeyStatus returns early while it is
     * true. onLoginFail and onStartAutoCheck clear it; a successful login does not.
     */
    private boolean isGotoOneKey;
    /**
     * True once the SDK reports onStartAutoCheck. It decides whether a one-key failure shows an
     * error toast or falls back to the phone login view.
     */
    private boolean startAutoCheck;

    public LoginUIPresenter() {
        this.mModel = new LoginUIModel();
    }

    @Override
    void loginAccount(Context context, String account, String password, RemoteClientJNI remoteJNI) {
        doLoginWithAccount(context, account, password, remoteJNI);
    }

    /**
     * 账号密码登陆
     *
     * @param context   context
     * @param account   account
     * @param password  password
     * @param remoteJNI JNI
     */
    private void doLoginWithAccount(Context context, String account, String password, RemoteClientJNI remoteJNI) {
        // Status listening is registered before the login call so the status reports produced by
        // this login reach the view.
        prepareLogin(remoteJNI);
        // On a pool thread, in this order: build the device info, apply the access password, then
        // call the JNI login, so the password is set before login starts.
        ThreadPoolManager.getShortPool().execute(() -> {
            ClientInfoBean deviceInfoBean = DeviceInfoUtils.buildClientInfo(context);
            buildClientPassword(context, remoteJNI);
            remoteJNI.loginWithAccount(account, password, deviceInfoBean);
        });
    }

    @Override
    void loginKeyCode(Context context, String keycode, RemoteClientJNI remoteJNI) {
        // Same sequence as the account login, except that the JNI call logs in with a key code.
        prepareLogin(remoteJNI);
        ThreadPoolManager.getShortPool().execute(() -> {
            ClientInfoBean deviceInfoBean = DeviceInfoUtils.buildClientInfo(context);
            buildClientPassword(context, remoteJNI);
            remoteJNI.loginWithCode(keycode, deviceInfoBean);
        });
    }

    private void buildClientPassword(Context context, RemoteClientJNI remoteJNI) {
        // Reads the stored custom access password and hands it to the JNI client through
        // AccessPasswordUtil.
        String clientPassword = AccessPasswordUtil.getCustomPassword(context);
        AccessPasswordUtil.setPassword(clientPassword, context, remoteJNI);
    }

    private void prepareLogin(RemoteClientJNI remoteJNI) {
        registerLoginStatus(remoteJNI);
        if (getView() != null) {
            getView().prepareLogin();
        }
    }

    @Override
    void registerLoginStatus(RemoteClientJNI remoteClientJNI) {
        // Each call overwrites the stored disposable. Statuses arrive on the thread chosen by
        // switchSchedulers and are forwarded as error and status codes; errors are only logged.
        registerLoginStatusDisposable = mModel.getLoginStatus(remoteClientJNI)
                .compose(SubscribeUtils.switchSchedulers())
                .subscribe(status -> {
                    if (getView() != null) {
                        getView().updateServiceStatus(status.getErrorCode(), status.getStatus());
                    }
                    return;
                }, e -> {
                    LogUtil.i(TAG, "registerLoginStatus>>>" + e.getMessage());
                });
    }

    @Override
    void clearLoginStatus(RemoteClientJNI remoteClientJNI) {
        mModel.clearLoginStatus(remoteClientJNI);
    }

    @Override
    public void checkOneKeyStatus(Activity activity) {
        // Prevents a second SDK check from starting while a one-key flow is still running.
        if (isGotoOneKey) {
            return;
        }
        if (getView() != null) {
            getView().showSwitchLoadingDialog();
        }
        // A fresh check starts outside auto-check mode, so early failures fall back to the phone
        // login view.
        startAutoCheck = false;
        IAuthCheckProcess authCheckProcess = new AuthCheckImpl();
        authCheckProcess.oAuthCheck(activity,
                "vzFSM/ws+OkDq4fLcndzYz48a+pIE9JNnGjjMy8x7faVEPmir9V1lhDx57oe2bSzzhqi/OKfKlTPRdsC1IUDks2EVlQJCrfg50ZbO3LHoHc8Wy3ZZ4mIkQsyUBLshKG7/diPjK50Dc5/QtQGRraaoh9mnDdpCz2NuKUt2OOfPcVFJSsDDuW+xqmDvpOfsEGITFqS1ol9cQbwzwgDV+Fms4Cegt5LS6TuhugofL5uFPNh7J0mEntEmWxnGiNnS6Mtrr7c5/R92RzK1O+zlnqLD99xpZTqviNMzkdJlVaZ17adnaGji5SW724ZQesP+Du4",
                new IAuthCheckListener() {
            @Override
            public void onCheckEnableResult() {
                // Goes on to the SDK login only when a view is attached and not yet logged in.
                // Setting isGotoOneKey blocks re-entry.
                if (getView() == null || getView().isLogin()) {
                    return;
                }
                isGotoOneKey = true;
                authCheckProcess.doLogin();
            }

            @Override
            public void onLoginSuccess(String accessToken) {
                // The SDK token is exchanged only while a view is attached to show progress.
                if (getView() != null) {
                    getView().switchLoading(true);
                    loginWithOneKey(accessToken, activity);
                }
            }

            @Override
            public void onLoginFail(String errorCode) {
                isGotoOneKey = false;
                LogUtil.i("SunloginClient", "oneKeyLogin>>> errorCode " + errorCode);
                if (getView() == null) {
                    return;
                }
                // In auto-check mode, each listed SDK error code maps to its own toast and any
                // other code to a generic failure, then the mode is reset. Otherwise the user is
                // sent to the phone login view unless already logged in.
                if (startAutoCheck) {
                    if ("600004".equals(errorCode)) {
                        getView().showToast(R.string.get_config_fail);
                    } else if ("600007".equals(errorCode)) {
                        getView().showToast(R.string.no_sms_fail);
                    } else if ("600008".equals(errorCode)) {
                        getView().showToast(R.string.no_mobile_network);
                    } else if ("600015".equals(errorCode)) {
                        getView().showToast(R.string.function_time_out);
                    } else if ("600011".equals(errorCode)) {
                        getView().showToast(R.string.get_token_fail);
                    } else {
                        getView().showToast(R.string.login_fail);
                    }
                    startAutoCheck = false;
                } else {
                    if (!getView().isLogin()) {
                        getView().dismissSwitchLoadingDialog();
                        getView().jumpPhoneLoginView();
                    }
                }
            }

            @Override
            public void onStartAutoCheck() {
                if (getView() != null) {
                    getView().dismissSwitchLoadingDialog();
                }
                // Clearing the re-entry flag lets checkOneKeyStatus run again, and later failures
                // now take the toast path.
                isGotoOneKey = false;
                startAutoCheck = true;
            }

            @Override
            public void onPageClick(int pageId) {
                // Only the QR-code page id leads anywhere; other ids are ignored.
                if (pageId == R.id.login_qrcode) {
                    if (getView() != null) {
                        getView().jumpScanLoginView();
                    }
                }
            }

            @Override
            public void onSwitchLoginClick() {
                if (getView() != null) {
                    getView().jumpPhoneAuthLoginView();
                }
            }

            @Override
            public void onCancelLogin() {
                // Cancelling leaves auto-check mode, so a later failure takes the fallback path.
                startAutoCheck = false;
            }
        });
    }

    /**
     * Exchanges the SDK token for an access token over HTTP, then logs the JNI client in with it.
     * A response without access_token becomes an RxThrowable carrying 403, which lands in the
     * error branch below.
     */
    private void loginWithOneKey(String oneKeyToken, Context context) {
        loginWithOneKeyDisposable = RequestServiceUtils.loginAccount(JSONUtils.generationOneKeyLoginJSON(oneKeyToken))
                .flatMap(result -> {
                    String accessToken = JSONUtils.parseJsonString(result, "access_token");
                    if (!TextUtils.isEmpty(accessToken)) {
                        return Flowable.just(accessToken);
                    }
                    return Flowable.error(new RxThrowable(HttpURLConnection.HTTP_FORBIDDEN, LoginUIView.class.getSimpleName()));
                })
                .flatMap(token -> LoginWithTokenUtils.loginAccountWithToken(token, context))
                .compose(SubscribeUtils.switchSchedulers())
                .subscribe(status -> {
                    int state = status.getStatus();
                    int errorCode = status.getErrorCode();
                    // Any state other than 1, or 0 with a nonzero error code, is ignored.
                    if (state == 1) {
                        // 保存token
                        if (getView() != null) {
                            getView().switchLoading(false);
                            LoginWithTokenUtils.saveTokenWithConfig(getView().getCurrentUI());
                            LoginWithTokenUtils.callLoginSuccess(getView().getCurrentUI());
                        }
                    } else if (state == 0 && (errorCode != 0)) {
                        // 网络连接成功, 但是认证失败
                        String renewToken = LoginWithTokenUtils.getToken();
                        // hasToken is passed as true, which LoginStatus uses when it picks the
                        // message resource.
                        handlerRenewError(null, null, null, renewToken, errorCode, true, context);
                    }
                }, e -> {
                    // RxThrowable codes from the HTTP calls are handled as follows. 202 opens the
                    // verify view for the mobile number in the error body. 429 shows the
                    // too-frequent toast. 403 shows an invalid-account or generic toast. Any other
                    // code falls through to handlerRenewError with the saved token.
                    if (e instanceof RxThrowable) {
                        if (getView() == null) {
                            return;
                        }
                        RxThrowable rxThrowable = (RxThrowable) e;
                        int errorCode = rxThrowable.getErrorCode();
                        String errorMsg = rxThrowable.getErrorMsg();
                        if (errorCode == HttpURLConnection.HTTP_ACCEPTED) {
                            if (getView() != null) {
                                getView().switchLoading(false);
                                String mobile = JSONUtils.parseJsonString(errorMsg, "mobile");
                                getView().jumpVerifyUIView(mobile);
                            }
                            return;
                        } else if (errorCode == 429) {
                            getView().switchLoading(false);
                            getView().showToast(R.string.login_failed_error_frequent);
                            return;
                        } else if (errorCode == HttpURLConnection.HTTP_FORBIDDEN) {
                            getView().switchLoading(false);
                            String paramError = JSONUtils.parseJsonString(errorMsg, "error");
                            String mobile = JSONUtils.parseJsonString(errorMsg, "mobile");
                            if ("user/invalid_account".equals(paramError)) {
                                // For user/invalid_account, the formatted phone number goes into
                                // the message when it exists and a context is present; otherwise a
                                // plain invalid-account toast is shown.
                                if (!TextUtils.isEmpty(mobile) && context != null) {
                                    String messageContent = context.getString(R.string.log_off_account, UIUtils.formatPhone(mobile));
                                    getView().showToast(messageContent);
                                } else {
                                    getView().showToast(R.string.invalid_account);
                                }
                                return;
                            } else {
                                getView().showToast(R.string.login_fail);
                                return;
                            }
                        }
                        String renewToken = LoginWithTokenUtils.getToken();
                        handlerRenewError(null, null, null, renewToken, errorCode, true, context);
                    } else {
                        // 如果解析不到,则提示网络连接失败
                        handlerRenewError(null, null, null, LoginWithTokenUtils.getToken(),
                                Status.CLIENT_ERROR_CONNECT_FAILED.errorCode, true, context);
                    }
                });
    }

    /**
     * 处理登陆错误信息
     *
     * @param account  account
     * @param password password
     * @param keycode  keycode
     * @param token    token
     * @param errorNum error num
     * @param hasToken token
     * @param context  context
     */
    protected void handlerRenewError(String account, String password, String keycode, String token, int errorNum, boolean hasToken, Context context) {
        // 发生错误显示统一提示, 限制登陆时显示专门提示
        @StringRes int errorMessage = LoginStatus.getLoginStatusRes(errorNum, hasToken);
        // The fallback message is built before the request, with the app name as its format
        // argument, so both the result path and the error path can show it. The context must not
        // be null here.
        String otherMessage = context.getString(errorMessage, context.getString(R.string.sunlogin_app_name));
        // Each call overwrites renewErrorDisposable. A login-limit result shows its title,
        // message, upgrade link and confirm text. Otherwise, and on any error, the login is
        // cancelled and the generic message is shown.
        renewErrorDisposable = LoginWithTokenUtils
                .handleLoginError(errorNum, context, account, password, keycode, token)
                .compose(SubscribeUtils.switchSchedulers())
                .subscribe(loginErrorRes -> {
                    if (getView() == null) {
                        return;
                    }
                    getView().cancelLogin();
                    if (loginErrorRes.isLoginLimit()) {
                        getView().showLoginMessageTip(
                                loginErrorRes.getTitle(),
                                loginErrorRes.getErrorMsg(),
                                loginErrorRes.getUpgradeUrl(),
                                loginErrorRes.getConfirmMsg()
                        );
                    } else {
                        getView().showOtherLoginTip(otherMessage);
                    }

                }, e -> {
                    if (getView() == null) {
                        return;
                    }
                    getView().cancelLogin();
                    getView().showOtherLoginTip(otherMessage);
                });

    }

    @Override
    boolean isVerifyLoginAccount(EditText et_account, EditText et_pwd) {
        // The checks run in a fixed order: both fields empty, then account, then password, each
        // with its own dialog. The method returns true only when both fields have text.
        // TextUtils.isEmpty checks length only, so whitespace counts as filled.
        String account = et_account.getText().toString();
        String password = et_pwd.getText().toString();
        if (TextUtils.isEmpty(account) && TextUtils.isEmpty(password)) {
            if (getView() != null) {
                getView().showDialogConfirm(R.string.accountAndPwd_notNull);
            }
            return false;
        } else if (TextUtils.isEmpty(account)) {
            if (getView() != null) {
                getView().showDialogConfirm(R.string.account_notNull);
            }
            return false;
        } else if (TextUtils.isEmpty(password)) {
            if (getView() != null) {
                getView().showDialogConfirm(R.string.passwrod_notNull);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void cancelDisposable() {
        // Disposes all three tracked streams at once. The model's JNI listener is removed
        // separately through clearLoginStatus.
        SubscribeUtils.disposable(loginWithOneKeyDisposable, renewErrorDisposable, registerLoginStatusDisposable);
    }

}
