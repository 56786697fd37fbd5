package com.brivatia.sunlogin.listeners;

/**
 * Callbacks for the listener passed to IAuthCheckProcess.oAuthCheck.
 */
public interface IAuthCheckListener {

    void onLoginSuccess(String username);

    void onLoginFail(String username);

    void onStartAutoCheck();

    void onCancelLogin();

    void onSwitchLoginClick();

    void onPageClick(int pageId);

    void onCheckEnableResult();
}
