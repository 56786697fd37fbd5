/*
 * Signs in with a token inside a fragment, showing a loading dialog while the request runs and a
 * dialog for any failure. loginWithToken subscribes to LoginWithTokenUtils on the schedulers
 * chosen by SubscribeUtils. Status 1 saves the token and reports success. A status 0 with a
 * nonzero error code, or a stream error, goes to doErrorWithToken, which cancels the login and
 * fetches a LoginErrorRes to pick between a limit dialog and a plain message dialog. The loading
 * dialog's timeout and onDestroy also cancel the login, and the two Disposable fields keep the
 * subscriptions so onDestroy can dispose them.
 */
package com.brivatia.sunlogin.base;

import android.os.Bundle;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.LoginErrorRes;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.dialog.LoginDialog;
import com.brivatia.sunlogin.login.Status;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.throwable.RxThrowable;
import com.brivatia.sunlogin.util.LoginWithTokenUtils;
import com.brivatia.sunlogin.util.SubscribeUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.view.LoginUI.PhoneVerifyUIView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

public class BaseLoginWithToken extends FragmentUI implements LoadingDialog.OnTimeoutListener {
    private LoadingDialog mLoadingDialog;
    private ConfirmDialog mStatusDialog;
    private LoginDialog loginTipDialog;
    private Disposable generationHost;
    private Disposable handleErrorRes;



    /**
     * The loading dialog shown first is closed on success here, or on failure by whichever tip
     * dialog doErrorWithToken opens.
     */
    protected void loginWithToken(String token) {
        showLoadingDialog();
        generationHost = LoginWithTokenUtils.loginAccountWithToken(token,getActivity())
                .compose(SubscribeUtils.switchSchedulers())
                .subscribe(status -> {
                    int mStatus = status.getStatus();
                    int errorCode = status.getErrorCode();
                    // The loading dialog is dismissed before the token is saved and success is
                    // reported. Any other combination, such as status 0 with error code 0, takes
                    // neither branch and leaves the loading dialog up until its timeout.
                    if (mStatus == 1) {
                        dismissLoadingDialog();
                        LoginWithTokenUtils.saveTokenWithConfig(this);
                        LoginWithTokenUtils.callLoginSuccess(this);
                    } else if (mStatus == 0 && (errorCode != 0)) {
                        doErrorWithToken(errorCode);
                    }
                }, throwable -> {
                    // An RxThrowable carries its own error code. Any other throwable is treated as
                    // a failed connection and mapped to CLIENT_ERROR_CONNECT_FAILED.
                    if (throwable instanceof RxThrowable) {
                        doErrorWithToken(((RxThrowable) throwable).getErrorCode());
                    } else {
                        doErrorWithToken(Status.CLIENT_ERROR_CONNECT_FAILED.errorCode);
                    }
                });
    }

    /**
     * Cancels the login first, then resolves the code into a LoginErrorRes. A limit result gets
     * the dialog with title, message, confirm text and upgrade link. Other results show only their
     * message. If the lookup itself fails, the ec_connectsrv_fail string is shown instead.
     */
    protected void doErrorWithToken(int errorCode) {
        LoginWithTokenUtils.cancelLogin();
        handleErrorRes = LoginWithTokenUtils.handleLoginError(errorCode,getActivity())
                .compose(SubscribeUtils.switchSchedulers())
                .subscribe(res -> {
                    if (res.isLoginLimit()) {
                        showLoginMessageTip(res);
                    } else {
                        showOtherLoginTip(res.getErrorMsg());
                    }
                },throwable -> {
                    showOtherLoginTip(getString(R.string.ec_connectsrv_fail));
                });
    }

    /**
     * The number goes under PHONE_NUMBER and the token under PHONE_CODE in the bundle given to
     * PhoneVerifyUIView.
     */
    public void jumpPhoneRegisterView(String phoneNum, String token, boolean isAnimation) {
        Bundle bundle = new Bundle();
        bundle.putString("PHONE_NUMBER", phoneNum);
        bundle.putString("PHONE_CODE", token);
        startFragment(PhoneVerifyUIView.class, bundle, isAnimation);
    }

    /**
     * The dialog is created once and reused, with a 60000 ms timeout, the login_loading tip and
     * this fragment as its timeout listener. It is shown only when not already showing, so
     * repeated calls don't stack dialogs.
     */
    protected void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
            mLoadingDialog.setTimeOut(60000);
            mLoadingDialog.setTips(R.string.login_loading);
            mLoadingDialog.setOnTimeoutListener(this);
        }
        if (mLoadingDialog!=null&&!mLoadingDialog.isShowing())
            mLoadingDialog.show();
    }


    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissLoadingDialog();
        }
    }

    /**
     * A tip dialog that is still showing is dismissed and a new one is built, so only the latest
     * is open. Its positive button opens the result's upgrade URL and records the click with
     * SensorsData.
     */
    protected void showLoginMessageTip(LoginErrorRes res) {
        dismissLoadingDialog();
        if (loginTipDialog != null && loginTipDialog.isShowing()) {
            loginTipDialog.dismiss();
        }
        loginTipDialog = new LoginDialog(getActivity());
        loginTipDialog.setTitleText(res.getTitle());
        loginTipDialog.setMessageText(res.getErrorMsg());
        loginTipDialog.setOKText(res.getConfirmMsg());
        loginTipDialog.setPositiveButton((dialog, which) -> {
            UIUtils.redirectURL(res.getUpgradeUrl(), getActivity());
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        loginTipDialog.show();
    }

    /**
     * Uses the same replace-the-previous pattern as showLoginMessageTip, with the common dialog
     * title and only the given message.
     */
    protected void showOtherLoginTip(String errMsg) {
        dismissLoadingDialog();
        if (mStatusDialog != null && mStatusDialog.isShowing()) {
            mStatusDialog.dismiss();
        }
        mStatusDialog = new ConfirmDialog(getActivity());
        mStatusDialog.setTitleText(getString(R.string.dialog_title_common));
        mStatusDialog.setMessageText(errMsg);
        mStatusDialog.show();
    }


    /**
     * Called by the loading dialog when the 60000 ms set in showLoadingDialog runs out, because
     * this fragment is registered as its timeout listener.
     */
    @Override
    public void onTimeOut() {
        LoginWithTokenUtils.cancelLogin();
        showToast(R.string.login_time_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the login, closes the dialogs (and the loading timeout) and disposes both
        // subscriptions, so no result or error handler runs against the destroyed fragment.
        LoginWithTokenUtils.cancelLogin();
        dismissLoadingDialog();
        if (loginTipDialog != null) loginTipDialog.dismiss();
        if (mStatusDialog != null) mStatusDialog.dismiss();
        SubscribeUtils.disposable(generationHost, handleErrorRes);
    }
}
