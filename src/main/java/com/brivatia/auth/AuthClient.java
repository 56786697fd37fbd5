/*
 * Wraps the phone-number auth helper in a small client. initAuth creates the helper with a token
 * listener and picks a page style object, and newConfig applies page attributes to that style.
 * checkLoginEnable and doLogin start the helper's environment check and token request. Results
 * come back only through the token listener, which maps result codes onto IAuthFlowListener calls
 * and then closes the page or hides loading. The helper, style object and flow listener are fields
 * shared by all these methods, so initAuth must run first and checkLoginEnable should set the
 * listener before a login starts.
 */
package com.brivatia.auth;

import android.app.Activity;
import android.content.Context;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.brivatia.auth.config.BaseUIConfig;
import com.brivatia.auth.config.FullPortConfig;
import com.brivatia.auth.config.PageAttributes;
import com.brivatia.auth.listener.IAuthFlowListener;
import com.brivatia.auth.listener.IPageUIClickListener;

public class AuthClient {
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private TokenResultListener mTokenResultListener;
    private Context context;
    private BaseUIConfig mUIConfig;
    /**
     * 授权流程监听器
     */
    private IAuthFlowListener authListener;

    private PageAttributes attributes;

    /**
     * 初始化
     *
     * @param context  activity 上下文
     * @param sdkInfo  密钥库
     * @param authType 授权页类型
     */
    public void initAuth(Activity context, String sdkInfo, int authType) {
        // context is stored before sdkInit because sdkInit passes it to
        // PhoneNumberAuthHelper.getInstance; sdkInit must also run before BaseUIConfig.init, which
        // receives the helper that sdkInit creates.
        this.context = context;
        sdkInit(sdkInfo);
        mUIConfig = BaseUIConfig.init(authType, context, mPhoneNumberAuthHelper);
    }


    /**
     * 初始化
     *
     * @param context              activity 上下文
     * @param portConfigClass      授权页竖屏样式配置类
     */
    public void initAuth(Activity context, Class<FullPortConfig> portConfigClass, String sdkInfo) {
        // Same order as the other initAuth, but the style object is built through the class's
        // no-argument constructor and its fields are set by hand; if construction throws,
        // mUIConfig keeps its previous value, and newConfig then does nothing while it is null.
        this.context = context;
        sdkInit(sdkInfo);
        try {
            mUIConfig = portConfigClass.newInstance();
            mUIConfig.mContext = context;
            mUIConfig.mActivity = context;
            mUIConfig.mAuthHelper = mPhoneNumberAuthHelper;
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * 授权页配置
     *
     * @param isDebug  是否开启Debug
     * @param listener 授权页回调监听
     */
    public AuthClient newConfig(boolean isDebug, PageAttributes attributes, IPageUIClickListener listener) {
        // attributes is stored even when configuration is skipped; styling and the logger switch
        // apply only when both a style object and attributes exist, and this is returned so calls
        // can be chained.
        this.attributes = attributes;
        if (mUIConfig != null && attributes != null) {
            mUIConfig.configAuthPage(attributes, listener);
            mPhoneNumberAuthHelper.getReporter().setLoggerEnable(isDebug);
        }

        return this;
    }

    /**
     * 检测环境
     *
     * @param authFlowListener 监听器
     */
    public void checkLoginEnable(IAuthFlowListener authFlowListener) {
        // The listener is stored before the check starts, because token callbacks for codes
        // 600001, 600013 and 600024 call it without a null test.
        authListener = authFlowListener;
        mUIConfig.checkLoginEnable();
    }

    /**
     * 启动授权页
     *
     * @param outTime 超时时间 ms
     */
    public void doLogin(int outTime) {
        oneKeyLogin(outTime);
    }

    /**
     * 启动授权页
     */
    public void doLogin() {
        // Uses a default timeout of 3000 ms.
        oneKeyLogin(3000);
    }

    /**
     * 调用隐藏登录加载转圈的方法
     */
    public void hideLoading() {
        mUIConfig.hideLoading();
    }


    /**
     * 退出授权页
     */
    public void quitLoginPage() {
        mUIConfig.quitLoginPage();
    }

    private void sdkInit(String sdkInfo) {
        // Every result of the helper arrives here; authListener is read at callback time, so a
        // listener set after initAuth is still used.
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    // Code 600001 reports the page start and then reaches the final else as well,
                    // so loading is also hidden.
                    if ("600001".equals(tokenRet.getCode())) {
                        authListener.onStartAuthPageSuccess(tokenRet.getCode());
                    }
                    if ("600013".equals(tokenRet.getCode()) || "600024".equals(tokenRet.getCode())) {
                        authListener.onCheckEnableResult();
                    }
                    // On 600000 the token goes to onLoginSuccess; the page stays open only if a
                    // listener exists and its showAuthPage returns true, otherwise the page is
                    // closed and loading hidden.
                    if ("600000".equals(tokenRet.getCode())) {
                        if (authListener != null) {
                            authListener.onLoginSuccess(tokenRet.getToken());
                        }
                        if (authListener == null || (!authListener.showAuthPage())) {
                            quitLoginPage();
                            hideLoading();
                        }
                    } else {
                        hideLoading();
                    }
                } catch (Exception e) {
                    // A parse or listener failure still hides loading, so the spinner is not left
                    // running.
                    e.printStackTrace();
                    hideLoading();
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                // Loading is hidden before parsing, so this happens even when the result cannot be
                // parsed.
                hideLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    // 700000 maps to onLoginCancel, 700001 to onSwitchLogin, and any other code is
                    // passed to onLoginFail.
                    if ("700000".equals(tokenRet.getCode())) {
                        if (authListener != null) {
                            authListener.onLoginCancel();
                        }
                    } else if ("700001".equals(tokenRet.getCode())) {
                        if (authListener != null) {
                            authListener.onSwitchLogin();
                        }
                    } else {
                        if (authListener != null) {
                            authListener.onLoginFail(tokenRet.getCode());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after every branch and after a parse error: the page is closed unless a
                    // listener asks to keep it through showAuthPage.
                    if (authListener == null || !authListener.showAuthPage()) {
                        quitLoginPage();
                    }
                }
            }
        };
        // The helper is obtained with this client's token listener, so each result of the calls
        // below is routed through it.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(context, mTokenResultListener);
        // 清除预取号数据
        mPhoneNumberAuthHelper.clearPreInfo();
        // sdk初始化
        mPhoneNumberAuthHelper.setAuthSDKInfo(sdkInfo);
    }

    /**
     * 一键登录请求
     */
    private void oneKeyLogin(int timeout) {
        // 获取token
        getLoginToken(timeout);
    }

    /**
     * 获取登录token
     */
    private void getLoginToken(int timeout) {
        // Returns nothing; the token or failure arrives later in mTokenResultListener.
        mPhoneNumberAuthHelper.getLoginToken(context, timeout);
    }

}
