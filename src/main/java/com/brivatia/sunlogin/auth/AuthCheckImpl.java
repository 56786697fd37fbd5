/*
 * Shows a full-port login page through an AuthClient and passes its page clicks and login flow
 * events on to one IAuthCheckListener. oAuthCheck builds the page attributes, creates and
 * initializes the client, registers the click listener, and then starts checkLoginEnable with a
 * flow listener. doLogin and quitLoginPage act on the client kept in portClient. quitLogin drops
 * that reference, so later calls to both do nothing until oAuthCheck runs again. Every event is
 * skipped when the listener is null.
 */
package com.brivatia.sunlogin.auth;

import android.app.Activity;

import com.brivatia.auth.AuthClient;
import com.brivatia.auth.config.PageAttributes;
import com.brivatia.auth.constant.Constant;
import com.brivatia.auth.listener.IPageUIClickListener;
import com.brivatia.auth.wrapper.LoginPageFlowListenerWrapper;
import com.brivatia.sunlogin.listeners.IAuthCheckListener;
import com.brivatia.sunlogin.listeners.IAuthCheckProcess;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LogUtil;

public class AuthCheckImpl implements IAuthCheckProcess {
    private AuthClient portClient;
    private static final String TAG = AuthCheckImpl.class.getSimpleName();


    @Override
    public void oAuthCheck(Activity activity, String sdkInfo, final IAuthCheckListener authCheckListener) {
        // The page gets a logo, a navigation title, a switch-login link and a custom layout
        // registered with two view ids; the numbers 17 and 14 are passed with the title and link
        // resources.
        PageAttributes attributes = new PageAttributes.Builder()
                .appLogo("icon_logo")
                .navTitle("navigationbar_close", R.string.login__nav_title, R.color.dark, 17)
                .switchLogin(activity.getString(com.brivatia.auth.R.string.switch_type), 14, R.color.color_link)
                .customLayoutId(R.layout.page_extral_login_fun, new int[]{R.id.login_account, R.id.login_qrcode}) // 登录页自定义布局
                .build();
        // Each call builds a new client and replaces any earlier one held in portClient. The page's
        // handlers keep their own client, so they close their own page even after quitLogin.
        final AuthClient client = new AuthClient();
        portClient = client;
        portClient.initAuth(activity, sdkInfo, Constant.FULL_PORT);
        // Clicks on a custom view and on switch-login close the page before the listener hears of
        // them. A user cancel is passed on without closing the page.
        portClient.newConfig(false, attributes, new IPageUIClickListener() {
            @Override
            public void onPageClick(int viewId) {
                client.quitLoginPage();
                if (authCheckListener != null)
                    authCheckListener.onPageClick(viewId);
            }

            @Override
            public void onSwitchLoginClick() {
                client.quitLoginPage();
                if (authCheckListener != null)
                    authCheckListener.onSwitchLoginClick();
            }

            @Override
            public void onUserCancel() {
                if (authCheckListener != null)
                    authCheckListener.onCancelLogin();
            }
        });
        // onCheckEnableResult and onStartAuthPageSuccess run the wrapper's own handling first.
        // onLoginSuccess and onLoginFail log the result under TAG before passing it on.
        // onStartAuthPageSuccess reaches the listener as onStartAutoCheck, without its result
        // string.
        portClient.checkLoginEnable(new LoginPageFlowListenerWrapper() {
            @Override
            public void onCheckEnableResult() {
                super.onCheckEnableResult();
                if (authCheckListener != null)
                    authCheckListener.onCheckEnableResult();
            }

            @Override
            public void onLoginSuccess(String result) {
                LogUtil.i(TAG, "result>>>>" + result);
                if (authCheckListener != null) {
                    authCheckListener.onLoginSuccess(result);
                }
            }

            @Override
            public void onStartAuthPageSuccess(String result) {
                super.onStartAuthPageSuccess(result);
                if (authCheckListener != null)
                    authCheckListener.onStartAutoCheck();
            }

            @Override
            public void onLoginFail(String result) {
                LogUtil.i(TAG, "result>>>> onLoginFail" + result);
                if (authCheckListener != null)
                    authCheckListener.onLoginFail(result);
            }
        });
    }


    @Override
    public void doLogin() {
        // Passes 10000 to the client's doLogin. Does nothing before oAuthCheck has run or after
        // quitLogin.
        if (portClient != null)
            portClient.doLogin(10000);
    }

    @Override
    public void quitLogin() {
        // Only the reference is cleared; the client gets no call here, so a page that is already
        // open is not closed by this method.
        if (portClient != null) {
            portClient = null;
        }
    }

    @Override
    public void quitLoginPage() {
        if (portClient != null)
            portClient.quitLoginPage();
    }
}
