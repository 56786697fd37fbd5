/*
 * Gives every auth flow event a do-nothing body, so a subclass that overrides only onLoginSuccess
 * still compiles and gets the token, while failures, cancels and switches are silently dropped.
 */
package com.brivatia.auth.wrapper;

import com.brivatia.auth.listener.IAuthFlowListener;

/**
 * IAuthFlowListener with empty callbacks, so users override only what they need. The login page
 * is closed after the token arrives unless showAuthPage is overridden to return true.
 */
public class LoginPageFlowListenerWrapper implements IAuthFlowListener {

    @Override
    public void onCheckEnableResult() {
    }

    @Override
    public void onStartAuthPageSuccess(String code) {
    }

    @Override
    public boolean showAuthPage() {
        return false;
    }

    @Override
    public void onLoginSuccess(String token) {
    }

    @Override
    public void onLoginFail(String code) {
    }

    @Override
    public void onSwitchLogin() {
    }

    @Override
    public void onLoginCancel() {
    }
}
