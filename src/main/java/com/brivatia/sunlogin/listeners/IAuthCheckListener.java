/*
 * Callbacks reporting login results, user actions and check progress to the caller of an
 * authorization flow.
 */
package com.brivatia.sunlogin.listeners;

public interface IAuthCheckListener {

    void onLoginSuccess(String accessToken);

    void onLoginFail(String errorCode);

    void onStartAutoCheck();

    void onCancelLogin();

    void onSwitchLoginClick();

    void onPageClick(int viewId);

    void onCheckEnableResult();
}
