package com.brivatia.auth.listener;

/**
 * 授权流程回调事件
 */
public interface IAuthFlowListener {
    /**
     * 授权检查结果回调
     */
    void onCheckEnableResult();

    /**
     * 启动授权页面
     *
     * @param code 成功code值
     */
    void onStartAuthPageSuccess(String code);

    /*****
     * 是否显示授权页面
     */
    boolean showAuthPage();
    /*****
     * 授权成功回调
     */
    void onLoginSuccess(String token);

    /*****
     * 授权失败回调
     *
     * @param code code值
     */
    void onLoginFail(String code);

    /*****
     * 切换其他登录监听
     */
    void onSwitchLogin();

    /**
     * 授权页面点击取消按钮，授权页被关闭
     */
    void onLoginCancel();
}
