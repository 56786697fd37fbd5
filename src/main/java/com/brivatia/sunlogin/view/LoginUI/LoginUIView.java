/*
 * Runs the login screen, which supports account-and-password login and key-code login. On first
 * inflation it loads the saved name, password, key code and login type from Config, shows the
 * matching mode, and may start login by itself. Button taps go through one EventListener. It
 * checks the input, then either calls the presenter directly or, for customized builds, first
 * fetches package info through the Rx chain in packageLogin. The presenter reports back through
 * contract methods such as prepareLogin, updateServiceStatus and cancelLogin, and a successful
 * login is written back through saveConfig. A single LoadingDialog with a 60-second timeout covers
 * every attempt, and back press, timeout and teardown all stop the attempt through cancelLogin or
 * clearListener.
 */
package com.brivatia.sunlogin.view.LoginUI;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivatia.sunlogin.adapter.LoginAccountListAdapter;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.base.BaseMVPFragmentUI;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.dialog.LoginDialog;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.login.LoginStatus;
import com.brivatia.sunlogin.login.Status;
import com.brivatia.sunlogin.popup.RequestPermissionPopup;
import com.brivatia.sunlogin.popup.UserPolicyPermissionDialog;
import com.brivatia.sunlogin.receiver.AutoStartReceiver;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.throwable.RxThrowable;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.util.AppHelp;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.DeviceInfoUtils;
import com.brivatia.sunlogin.util.KnoxUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.LoginWithTokenUtils;
import com.brivatia.sunlogin.util.ManufacturerUtils;
import com.brivatia.sunlogin.util.NetworkTools;
import com.brivatia.sunlogin.util.PackageManagerUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.SubscribeUtils;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.view.RegisterUI;
import com.brivatia.sunlogin.view.UnLoginTipsUI;
import com.brivatia.sunlogin.widget.EditTextView;
import com.brivatia.sunlogin.widget.EditWatcher;
import com.brivatia.sunlogin.widget.TextWatcherAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * The fragment is both the view for LoginUIPresenter and the timeout listener of mLoadingDialog,
 * so onTimeOut runs when a login attempt takes too long.
 */
public class LoginUIView extends BaseMVPFragmentUI<LoginUIContract.ILoginUIView, LoginUIPresenter>
        implements LoginUIContract.ILoginUIView, LoadingDialog.OnTimeoutListener {

    public static final String KEY_SAMSUNG_ACTIVED = "samsung_actived";
    public static final String SAMSUNG_UI_VIEW = "samsung_ui_view";
    public static final String HOST = "HOST";
    private Activity mActivity;
    private RemoteClientJNI mRemoteClientJNI;
    private boolean isShowLeftButton = false;
    private boolean passwordVisible = false;
    private View mView;
    private Button loginButton;
    private LoginDialog loginTipDialog;
    private LoadingDialog mLoadingDialog;
    private View mContentView;
    private EditTextView mEditAccount;
    private EditTextView mEditPwd;
    private EditTextView editKeyCode;
    private ImageButton switch_eye_Button;
    private ImageButton btn_history_list;
    private ListView list_history;
    private LoginAccountListAdapter adapter;
    private RelativeLayout arrow;
    private RelativeLayout layout_account;
    private RelativeLayout layout_keyCode;
    private TextView tv_keycode_login;
    /**
     * This flag selects the mode used by the login button. It starts from the stored login type,
     * flips on every tap of tv_keycode_login, and is forced to true once customized package info
     * arrives.
     */
    private boolean isKeyCodeLogin = false;
    private ArrayList<String> accounts;
    private ConfirmDialog confirmDialog;
    private ConfirmDialog mStatusDialog;
    /**
     * Holds "login_account" or "login_keycode". initData reads it to choose the branch,
     * setLoginType updates it after a successful login, and saveConfig persists it.
     */
    private String mLoginType;
    /**
     * When this is set from the arguments, the customized auto-login in initData is skipped and
     * only the button is enabled, so a user who just logged out is not logged in again straight
     * away.
     */
    private boolean isLogout = false;
    private RequestPermissionPopup requestPermissionDialog;
    private boolean isAcceptUserPolicy;
    private UserPolicyPermissionDialog userPolicyPermissionDialog;
    private LoadingDialog mSwitchLoadingDialog;
    /**
     * The credentials sent in the last attempt. setLoginType and handlerRenewError reuse them
     * after the service replies, so they are captured in login() and not read again from the
     * fields.
     */
    private String mAccount;
    private String mPassword;
    private String mKeyCode;
    private boolean isActiveSamsung;// 是否是三星激活
    private boolean isSamsungUIView;// 是否是三星UI流程
    /**
     * Kept so that onDestroy can dispose a package-info request that is still pending.
     */
    private Disposable packageLoginDisposable;
    /**
     * Read by the presenter through isLogin(). It is cleared before the one-key status check and
     * set when the switch dialog times out.
     */
    private boolean isLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mRemoteClientJNI = getRemoteClientJNI();
        mContentView = getActivity().findViewById(android.R.id.content);
        // The stored policy acceptance feeds showUserPolicy(), which gates both the policy dialog
        // and the automatic login branches in initData.
        isAcceptUserPolicy = SPUtils.getBoolean("REQUEST_USER_POLICY",
                false, getActivity());
        Bundle arguments = getArguments();
        if (arguments != null) {
            isActiveSamsung = arguments.getBoolean(KEY_SAMSUNG_ACTIVED);
            isSamsungUIView = arguments.getBoolean(SAMSUNG_UI_VIEW);
            boolean isReleaseFragment = arguments.getBoolean("RELEASE_ALL_FRAGMENT");
            isLogout = arguments.getBoolean("IS_LOGOUT");
            // Clears every other fragment when the caller asks for it, so this screen becomes the
            // only one left.
            if (isReleaseFragment) {
                removeAllFragment();
            }
        }
        StatisticUtil.sendSensorEvent("登录注册","登录注册_界面","登录");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and then reused. initView must run before initConfig,
        // because initConfig fills the edit fields and initData may click loginButton.
        if (mView == null) {
            mView = inflater.inflate(R.layout.login, container, false);
            initView();
            initConfig();
        }
        return mView;
    }

    private void initView() {
        LogUtil.i("SunloginClient", "LoginUIView>>>>");
        TextView login_account = mView.findViewById(R.id.login_account);
        login_account.setText(getString(R.string.login_account, getString(R.string.sunlogin_app_name)));
        View headtitle_leftback_button = mView.findViewById(R.id.g_headtitle_leftback_button);
        if (getArguments() != null) {
            isShowLeftButton = getArguments().getBoolean(UnLoginTipsUI.IS_SHOW_LEFT_BUTTON, false);
            if (getArguments().getBoolean("FIRST_START_LOGIN")) {
                // The call is posted rather than run inline, so the dialog is shown after the view
                // is attached, using mContentView as its anchor.
                mView.post(this::showUserPolicyPermissionDialog);
            }
        }
        headtitle_leftback_button.setVisibility(isShowLeftButton ? View.VISIBLE : View.INVISIBLE);
        TextView head_title = mView.findViewById(R.id.g_headtitle_title_textview);
        head_title.setText(R.string.sunlogin_app_name);
        View headtitle_right_button = mView.findViewById(R.id.g_headtitle_right_button);
        loginButton = mView.findViewById(R.id.accountLogin);
        loginButton.setOnClickListener(mClickListener);
        //创建LoadingDialog
        mLoadingDialog = new LoadingDialog(getActivity());
        //设置LoadingDialog超时时间
        mLoadingDialog.setTimeOut(60 * 1000);
        //设置LoadingDialog显示文字
        mLoadingDialog.setTips(R.string.login_loading);
        mLoadingDialog.setOnTimeoutListener(this);
        mEditAccount = mView.findViewById(R.id.editUsername);
        mEditPwd = mView.findViewById(R.id.editlogin_psw);

        UIUtils.setPasswordStatus(mEditPwd);

        // Typing enables the button only when both account and password are non-empty. In
        // customized builds these watchers do nothing, and the enabled state set from
        // isSingleAccount at setup stays as it is.
        mEditAccount.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (!Customization.getInstance().isCustomizable()) {
                    setLoginEnable(!TextUtils.isEmpty(mEditAccount.getText())
                            && !TextUtils.isEmpty(mEditPwd.getText()));
                }
            }
        });

        mEditPwd.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (!Customization.getInstance().isCustomizable()) {
                    setLoginEnable(!TextUtils.isEmpty(mEditAccount.getText())
                            && !TextUtils.isEmpty(mEditPwd.getText()));
                }
            }
        });

        View tv_forget_password = mView.findViewById(R.id.tv_forget_password);
        tv_forget_password.setOnClickListener(mClickListener);

        switch_eye_Button = mView.findViewById(R.id.switch_eye);
        switch_eye_Button.setOnClickListener(mClickListener);

        btn_history_list = mView.findViewById(R.id.btn_history_list);
        btn_history_list.setOnClickListener(mClickListener);

        tv_keycode_login = mView.findViewById(R.id.tv_keycode_login);
        tv_keycode_login.setOnClickListener(mClickListener);

        accounts = getAccountManager().getAccounts();
        // The delete callback removes the account from the account manager and from the adapter.
        // When the adapter becomes empty, both the dropdown list and its arrow are hidden.
        adapter = new LoginAccountListAdapter(accounts, getActivity(), position -> {
            String remove = accounts.get(position);
            getAccountManager().deleteAccount(remove);
            adapter.removeItem(position);
            if (adapter.getCount() == 0) {
                list_history.setVisibility(View.INVISIBLE);
                arrow.setVisibility(View.GONE);
            }
        });
        list_history = mView.findViewById(R.id.list_history);
        list_history.setOnItemClickListener(mClickListener);
        list_history.setAdapter(adapter);

        arrow = mView.findViewById(R.id.arrow);
        // The history arrow is shown only when saved accounts exist at inflation.
        arrow.setVisibility(accounts.size() != 0 ? View.VISIBLE : View.GONE);
        layout_account = mView.findViewById(R.id.account_login);
        layout_keyCode = mView.findViewById(R.id.keyCode_login);
        editKeyCode = mView.findViewById(R.id.editKeyCode);
        // EditWatcher is registered before the watcher that enables the button, so the enable
        // check sees the text after EditWatcher has handled it.
        editKeyCode.addTextChangedListener(new EditWatcher(editKeyCode));
        editKeyCode.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                setLoginEnable(!TextUtils.isEmpty(editKeyCode.getText()));
            }
        });

        // other login begin
        View otherLoginView = mView.findViewById(R.id.other_login_view);
        View loginMobileView = mView.findViewById(R.id.login_mobile);
        View loginQcodeView = mView.findViewById(R.id.login_qrcode);
        loginMobileView.setOnClickListener(mClickListener);
        loginQcodeView.setOnClickListener(mClickListener);

        View infoView = mView.findViewById(R.id.sunlogin_account_info);
        View forgetPasswordView = mView.findViewById(R.id.awesun_forgot_password);
        forgetPasswordView.setOnClickListener(mClickListener);
        forgetPasswordView.setVisibility(View.GONE);
        infoView.setVisibility(View.VISIBLE);

        // The toast appears only on that manufacturer's devices when the fragment was opened for
        // that flow. It reports success if the caller marked activation, and failure if the
        // license is not active.
        if (ManufacturerUtils.isSamsung() && isSamsungUIView) {
            if (isActiveSamsung) {
                showToast(R.string.samsung_unroot_success);
            } else if (!KnoxUtils.isLicenseActive(getApplication())) {
                showToast(R.string.samsung_unroot_fail);
            }
        }

        // Customized builds hide the other login options, the info view, the key-code layout and
        // the register button. The login button is enabled only for single-account builds, because
        // those log in without any typing.
        if (Customization.getInstance().isCustomizable()) {
            otherLoginView.setVisibility(View.GONE);
            boolean singleAccount = Customization.getInstance().isSingleAccount();
            setLoginEnable(singleAccount);
            forgetPasswordView.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
            layout_keyCode.setVisibility(View.GONE);
            headtitle_right_button.setVisibility(View.INVISIBLE);

        }
        // other login end
    }


    /**
     * Picks one of three start-up paths. Customized auto-login fetches package info. Otherwise the
     * account or key-code mode is shown, and if auto-login is on and the fields are filled, the
     * login button is clicked. Example: type "login_account", policy accepted, auto-login on, both
     * fields non-empty, auto-start not running, so performClick sends the click to the
     * accountLogin case of EventListener.
     */
    private void initData() {
        boolean isAutoLogin = getConfig().IsAutoLogin();
        if (isCustomLogin()) {
            if (isLogout) {
                setLoginEnable(true);
            } else {
                prepareCustomLogin(true);
            }
        } else if (mLoginType.equals("login_account") && !isKeyCodeLogin && !showUserPolicy()) {
            setChangeLoginTypeView(false);
            if (isAutoLogin && mEditAccount.length() > 0
                    && mEditPwd.length() > 0 && !AutoStartReceiver.autoStartRunning) {
                loginButton.performClick();
            }
        } else if (mLoginType.equals("login_keycode") && isKeyCodeLogin && !showUserPolicy()) {
            setChangeLoginTypeView(true);
            if (isAutoLogin && editKeyCode.length() > 0 && !AutoStartReceiver.autoStartRunning) {
                loginButton.performClick();
            }
        }
    }

    /**
     * All four conditions must hold. Customization must be on, with auto-login, a single account,
     * and no auto-start run in progress.
     */
    private boolean isCustomLogin() {
        return Customization.getInstance().isCustomizable() && Customization.getInstance().isAutoLogin() &&
                Customization.getInstance().isSingleAccount() && !AutoStartReceiver.autoStartRunning;
    }

    private void initConfig() {
        Config config = getConfig();
        // prepareClearCustomize runs before the account fields are read from config.
        PackageManagerUtils.prepareClearCustomize(Customization.getInstance().getCustomizeKey(), getActivity(), config);
        String name = config.GetAccountInfo(Config.ACCOUNTFIELD.NAME);
        String pswd = config.GetAccountInfo(Config.ACCOUNTFIELD.PSWD);
        String sunlogincode = config.GetAccountInfo(Config.ACCOUNTFIELD.KEYCODE);

        mLoginType = config.GetAccountInfo(Config.ACCOUNTFIELD.LOGIN_TYPE);
        // Any stored type other than "login_keycode", including an empty one, starts in account
        // mode.
        isKeyCodeLogin = "login_keycode".equals(mLoginType);
        mEditAccount.setText(name);
        mEditAccount.setSelected(true);
        // After a logout the account layout can take focus.
        if (isLogout) {
            layout_account.setFocusable(true);
            layout_account.setFocusableInTouchMode(true);
        }
        mEditPwd.setText(pswd);
        editKeyCode.setText(sunlogincode);
        initData();
    }

    /**
     * Does nothing once the policy is accepted or in customized builds. The dialog is created
     * once, but its listener is set again on each call.
     */
    private void showUserPolicyPermissionDialog() {
        if (showUserPolicy()) {
            if (userPolicyPermissionDialog == null) {
                userPolicyPermissionDialog = new UserPolicyPermissionDialog(getActivity(), this);
            }
            userPolicyPermissionDialog.setOnUserPolicyListener(new UserPolicyPermissionDialog.UserPolicyListener() {

                @Override
                public void onAgreePolicy() {
                    isAcceptUserPolicy = true;
                    SPUtils.putBoolean("REQUEST_USER_POLICY", true, getActivity());
                    // After acceptance, the flag is saved and the privacy SDK is initialized
                    // before login continues.
                    AppHelp.initPrivacySDK(getActivity());
                    // When BuildConfig.hasM() is true, initData is deferred until the permission
                    // popup reports back. Otherwise it runs at once.
                    if (BuildConfig.hasM()) {
                        requestPermissionDialog = new RequestPermissionPopup(
                                getActivity());
                        requestPermissionDialog.setOnRequestPermissionListener(
                                () -> initData());
                        requestPermissionDialog.show(mContentView);
                    } else {
                        initData();
                    }
                }

                @Override
                public void onCancelPolicy() {
                    // The explanation dialog is built once and then reused. It is shown again only
                    // when it is not already visible.
                    if (confirmDialog == null) {
                        confirmDialog = new ConfirmDialog(getActivity());
                        confirmDialog.setTitleText(getString(R.string.dialog_title_common));
                        confirmDialog.setMessageText(getString(R.string.policy_cancel_tips));
                        confirmDialog.setOKText(getString(R.string.i_know));
                    }
                    if (confirmDialog != null && !confirmDialog.isShowing()) {
                        confirmDialog.show();
                    }
                }
            });
            if (userPolicyPermissionDialog != null
                    && !userPolicyPermissionDialog.isShowing()) {
                userPolicyPermissionDialog.show(mContentView);
            }
        }
    }

    private boolean showUserPolicy() {
        return !isAcceptUserPolicy && !Customization.getInstance().isCustomizable();
    }

    /**
     * Login is attempted only when the network is available. Otherwise the user gets a retry
     * message and the presenter is not called.
     */
    private void login(boolean isKeyCodeLogin) {
        if (NetworkTools.isNetworkAvailable(mActivity)) {
            StatisticUtil.sendSensorEvent("登录注册","登录注册_登录");
            if (isKeyCodeLogin) {
                mKeyCode = editKeyCode.getText().toString().trim();
                // A trimmed key code of exactly 20 characters loses its last character before it
                // is sent. For example, 20 characters become substring(0, 19), which is 19
                // characters. Any other length is sent unchanged.
                if (!TextUtils.isEmpty(mKeyCode) && mKeyCode.length() == 20) {
                    mKeyCode = mKeyCode.substring(0, mKeyCode.length() - 1);
                }
                presenter.loginKeyCode(this.getActivity(), mKeyCode, mRemoteClientJNI);
            } else {
                mAccount = mEditAccount.getText().toString().trim();
                mPassword = mEditPwd.getText().toString().trim();
                presenter.loginAccount(this.getActivity(), mAccount, mPassword, mRemoteClientJNI);
            }
        } else {
            showDialogConfirm(R.string.not_network_retry);
        }
    }

    @Override
    public void jumpScanLoginView() {
        startFragment(ScanLoginUIView.class, null, ANIMATION_OVERLAP_IN_BOTTOM);
    }

    @Override
    public void jumpPhoneAuthLoginView() {
        startFragment(PhoneAuthLoginUIView.class, null, ANIMATION_OVERLAP_IN_BOTTOM, false);
    }

    @Override
    public void jumpVerifyUIView(String mobile) {
        Bundle bundle = new Bundle();
        bundle.putString("PHONE_NUMBER", mobile);
        startFragment(PhoneVerifyUIView.class, bundle, false);
    }

    /**
     * Fetches the customized package info on a background scheduler, with the loading dialog
     * shown. Both the success and error handlers dismiss the dialog first. A code of 0 then
     * continues into a key-code login, and every other outcome ends with a message.
     */
    private void packageLogin(String code, String phone, String number, final String pwd, boolean isStartFromCache) {
        if (!isLoading()) {
            mLoadingDialog.show();
        }
        packageLoginDisposable = PackageManagerUtils.getInitPackageInfo(code, phone, number, pwd, getActivity(), isStartFromCache)
                .compose(SubscribeUtils.switchSchedulers())
                .subscribe(packageCreateBean -> {
                    if (isLoading()) {
                        mLoadingDialog.dismissLoadingDialog();
                    }
                    if (packageCreateBean.getCode() == 0) {
                        // The access password is set only when the response carries a non-empty
                        // one.
                        if (!TextUtils.isEmpty(packageCreateBean.getPassword())) {
                            AccessPasswordUtil.setPassword(packageCreateBean.getPassword(), getActivity(), mRemoteClientJNI);
                        }
                        // A successful package fetch always logs in with the key code it returns.
                        // This holds even when mLoginType is set to "login_account" for
                        // multi-account builds, and saveConfig later stores that type.
                        isKeyCodeLogin = true;
                        mLoginType = Customization.getInstance().isSingleAccount() ? "login_keycode" : "login_account";
                        // The customize key and the returned key are saved to config, and the key
                        // is placed in editKeyCode. This way a later saveConfig and the next start
                        // read the same key.
                        ConfigUtils.setConfig("custom_id", code);
                        ConfigUtils.setConfig("sunlogincode", packageCreateBean.getKey());
                        editKeyCode.setText(packageCreateBean.getKey());
                        login(isKeyCodeLogin);
                    } else {
                        LogUtil.e("SunloginClient",
                                "getCustomizeInfo fail, error code: " + packageCreateBean.getCode());
                        showDialogConfirm(Status.valueOf(packageCreateBean.getCode(), false));
                    }
                }, throwable -> {
                    if (isLoading()) {
                        mLoadingDialog.dismissLoadingDialog();
                    }
                    LogUtil.e("SunloginClient", "getCustomizeInfo fail");
                    // Only RxThrowable carries an HTTP-style code. 401 maps to the account-auth
                    // message, 429 to the too-frequent message, and any other code or throwable
                    // type to the generic network error.
                    if (throwable instanceof RxThrowable) {
                        int errorCode = ((RxThrowable) throwable).getErrorCode();
                        if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {//账号验证失败
                            showDialogConfirm(R.string.ec_account_auth_fail);
                        } else if (errorCode == 429) {
                            showDialogConfirm(R.string.login_failed_error_frequent);
                        } else {
                            showDialogConfirm(Status.ERROR_NET_ERROR.resourceId);
                        }
                    } else {
                        showDialogConfirm(Status.ERROR_NET_ERROR.resourceId);
                    }
                });
    }

    @Override
    public void showSwitchLoadingDialog() {
        if (mSwitchLoadingDialog == null) {
            mSwitchLoadingDialog = new LoadingDialog(getActivity());
        }
        mSwitchLoadingDialog.setTips(R.string.switching);
        mSwitchLoadingDialog.setTimeOut(15 * 1000);
        mSwitchLoadingDialog.setOnTimeoutListener(() -> {
            isLogin = true;
            jumpPhoneLoginView();
        });
        mSwitchLoadingDialog.show();
    }

    @Override
    public void dismissSwitchLoadingDialog() {
        if (mSwitchLoadingDialog != null) {
            mSwitchLoadingDialog.dismissLoadingDialog();
        }
    }

    @Override
    public void jumpPhoneLoginView() {
        startFragment(PhoneAuthLoginUIView.class, null, ANIMATION_OVERLAP_IN_BOTTOM, false);
    }

    @Override
    public void prepareLogin() {
        // Marks the first login as done and shows the loading dialog, which starts the 60-second
        // timeout.
        getSystemProperty().setFirstLogin(false);
        switchLoading(true);
    }

    @Override
    public void updateServiceStatus(int errorCode, int status) {
        LogUtil.i("SunloginClient", "updateServiceStatus = " + status + "errorCode>>>" + errorCode);
        if (status == 1) {
            // setLoginType must run before saveConfig, because saveConfig persists mLoginType.
            setLoginType();
            // 登录成功
            switchLoading(false);
            saveConfig();
            LoginWithTokenUtils.callLoginSuccess(this);
        } else if (status == 0 && errorCode != 0) {
            String tip = getString(LoginStatus.getLoginStatusRes(errorCode, isKeyCodeLogin), getString(R.string.sunlogin_app_name));
            // In customized builds, a login-limit error cancels the attempt and shows the tip. Any
            // other error asks the JNI layer to check again with (false, 10) and leaves the
            // loading dialog running. Both cases return before the presenter is called.
            if (Customization.getInstance().isCustomizable()) {
                if (LoginStatus.isLoginLimit(errorCode)) {
                    cancelLogin();
                    showOtherLoginTip(tip);
                } else {
                    mRemoteClientJNI.retryConnectedCheckStatus(false, 10);
                }
                return;
            }
            mRemoteClientJNI.cancelLogin();
            // Only the credentials of the active mode are kept. Example: in key-code mode,
            // mAccount and mPassword become "" and only mKeyCode reaches handlerRenewError.
            mAccount = isKeyCodeLogin ? "" : mAccount;
            mPassword = !isKeyCodeLogin ? mPassword : "";
            presenter.handlerRenewError(mAccount, mPassword, mKeyCode,
                    null, errorCode, isKeyCodeLogin, getActivity());
        }
    }

    /**
     * In account mode, the account and password are added to the history with the current time in
     * milliseconds before the type is recorded.
     */
    private void setLoginType() {
        if (!isKeyCodeLogin) {
            getAccountManager().addAccount(mAccount, mPassword, false, System.currentTimeMillis());
            mLoginType = "login_account";
        } else {
            mLoginType = "login_keycode";
        }
    }

    @Override
    public void showLoginMessageTip(String title, String message, String url, String positiveValue) {
        if (loginTipDialog != null && loginTipDialog.isShowing()) {
            loginTipDialog.dismiss();
        }
        loginTipDialog = new LoginDialog(mActivity);
        loginTipDialog.setTitleText(title);
        loginTipDialog.setMessageText(message);
        loginTipDialog.setOKText(positiveValue);
        loginTipDialog.setPositiveButton((dialog, which) -> {
            UIUtils.redirectURL(url, getActivity());
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        loginTipDialog.show();
    }

    @Override
    public void showOtherLoginTip(String tip) {
        if (mStatusDialog != null && mStatusDialog.isShowing()) {
            mStatusDialog.dismiss();
        }
        mStatusDialog = new ConfirmDialog(mActivity);
        mStatusDialog.setTitleText(getString(R.string.dialog_title_common));
        mStatusDialog.setMessageText(tip);
        mStatusDialog.show();
    }

    @Override
    public void switchLoading(boolean isShow) {
        if (isShow) {
            if (!isLoading()) {
                mLoadingDialog.show();
            }
        } else {
            if (isLoading()) {
                mLoadingDialog.dismissLoadingDialog();
            }
        }
    }

    @Override
    public boolean isLogin() {
        return isLogin;
    }

    private boolean isLoading() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    private void setChangeLoginTypeView(boolean isKeyCode) {
        // The toggle label always names the other mode, the one a tap switches to.
        tv_keycode_login.setText(isKeyCode ? R.string.account_login : R.string.keyCode_login);
        if (isKeyCode) {
            setLoginEnable(!TextUtils.isEmpty(editKeyCode.getText()));
        } else {
            // In account mode the button is enabled only when both account and password are
            // non-empty.
            setLoginEnable(TextUtils.isEmpty(mEditAccount.getText()) || TextUtils.isEmpty(mEditPwd.getText()) ? false : true);
        }
        layout_account.setVisibility(isKeyCode ? View.GONE : View.VISIBLE);
        layout_keyCode.setVisibility(isKeyCode ? View.VISIBLE : View.GONE);
    }

    private void setLoginEnable(boolean loginEnable) {
        loginButton.setEnabled(loginEnable);
        // The button text turns white when enabled and grey when disabled, matching the enabled
        // state.
        loginButton.setTextColor(getActivity().getResources().getColor(loginEnable ? R.color.white : R.color.g_color_bb));
    }

    /**
     * Clears the presenter's login status only when the JNI handle exists.
     */
    private void clearListener() {
        if (mRemoteClientJNI != null) {
            presenter.clearLoginStatus(mRemoteClientJNI);
        }
    }

    /**
     * 回退
     */
    @Override
    public boolean onBackPressed() {
        // Back press is handled in a fixed order. It first closes the permission popup, then
        // cancels a login in progress, and only then falls back to the default behavior.
        if (requestPermissionDialog != null && requestPermissionDialog.isShowing()) {
            requestPermissionDialog.dismiss();
            return true;
        }
        if (isLoading()) {
            cancelLogin();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void cancelLogin() {
        switchLoading(false);
        mRemoteClientJNI.cancelLogin();
        clearListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a username left in the object map by the register screen, so that returning
        // from registration fills in the account field.
        Object account = getObjectMap().get(RegisterUI.KEY_USERNAME);
        if (account != null) {
            mEditAccount.setText(account.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftInput();
    }


    /**
     * Waits 200 ms before showing the loader and fetching package info. The device info is passed,
     * and the account and password are left empty.
     */
    private void prepareCustomLogin(boolean isStartFromCache) {
        getMainHandler().postDelayed(() -> {
            switchLoading(true);
            packageLogin(Customization.getInstance().getCustomizeKey(), DeviceInfoUtils.getPhoneInfo(getActivity()),
                    "", "", isStartFromCache);
        }, 200);
    }

    private void saveConfig() {
        // The values are read from the fields, not from mAccount and mPassword. The key code is
        // shortened the same way as in login(), so a 20-character code is stored as 19.
        String userName = mEditAccount.getText().toString();
        String userPwd = mEditPwd.getText().toString();
        String keyCode = editKeyCode.getText().toString();
        if (!TextUtils.isEmpty(keyCode) && keyCode.length() == 20) {
            keyCode = keyCode.substring(0, keyCode.length() - 1);
        }
        String loginType = mLoginType;
        
        Config config = getConfig();
        // Auto-login is switched on after every successful login, so the next start can log in
        // through initData.
        config.SetAutoLogin(true);
        config.SetAccountInfo(Config.ACCOUNTFIELD.NAME, userName);
        config.SetAccountInfo(Config.ACCOUNTFIELD.PSWD, userPwd);
        config.SetAccountInfo(Config.ACCOUNTFIELD.KEYCODE, keyCode);
        // Customized multi-account builds always store "login_account", whatever mode was used.
        if (Customization.getInstance().isCustomizable() && !Customization.getInstance().isSingleAccount()) {
            loginType = "login_account";
        }
        config.SetAccountInfo(Config.ACCOUNTFIELD.LOGIN_TYPE, loginType);
        config.save();
    }

    /**
     * One instance handles both clicks and history-list item taps, and it reads the fragment state
     * directly.
     */
    private class EventListener implements View.OnClickListener, AdapterView.OnItemClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.accountLogin:
                    // Taps are ignored while a login is running. The soft keyboard is hidden in
                    // every case.
                    if (!isLoading()) {
                        // Customized single-account builds always take the package path, without
                        // checking the fields.
                        if (Customization.getInstance().isCustomizable() && Customization.getInstance().isSingleAccount()) {
                            prepareCustomLogin(false);
                        } else if (isKeyCodeLogin) {
                            if (editKeyCode.length() == 0) {
                                showDialogConfirm(R.string.keycode_notnull);
                            } else {
                                login(isKeyCodeLogin);
                            }
                        } else {
                            // Account input is checked by the presenter first. Customized builds
                            // then send the typed name and password through packageLogin, and
                            // other builds log in directly.
                            boolean isVerifyLegal = presenter.isVerifyLoginAccount(mEditAccount, mEditPwd);
                            if (isVerifyLegal) {
                                if (Customization.getInstance().isCustomizable()) {
                                    String phone = DeviceInfoUtils.getPhoneInfo(getActivity());
                                    String name = mEditAccount.getText().toString();
                                    String pwd = mEditPwd.getText().toString();
                                    packageLogin(Customization.getInstance().getCustomizeKey(),
                                            phone, name, pwd, false);
                                } else {
                                    login(isKeyCodeLogin);
                                }
                            }
                        }
                    }
                    hideSoftInput();
                    break;
                case R.id.tv_keycode_login:
                    // Any pending login status is cleared before the mode flips, so a reply cannot
                    // arrive for the old mode.
                    clearListener();
                    isKeyCodeLogin = !isKeyCodeLogin;
                    setChangeLoginTypeView(isKeyCodeLogin);
                    break;
                case R.id.tv_forget_password:
                    UIUtils.redirectURL("http://url.vendor.example/forgot", getActivity());
                    TruckMessageUtils.onEvent(getActivity(), "_login_forget_password");
                    break;
                case R.id.btn_history_list:
                    // Both isShown() reads happen before the visibility changes, so the arrow icon
                    // and the list flip together.
                    btn_history_list.setImageResource(list_history.isShown() ? R.drawable.arrow_down_selector : R.drawable.arrow_up_selector);
                    list_history.setVisibility(list_history.isShown() ? View.INVISIBLE : View.VISIBLE);
                    break;
                case R.id.switch_eye:
                    // The visibility flag is toggled before UIUtils applies it to the field and
                    // the eye button.
                    passwordVisible = !passwordVisible;
                    UIUtils.isShowPassword(passwordVisible, mEditPwd, switch_eye_Button);
                    StatisticUtil.sendSensorEvent("登录注册","登录注册_显示密码",
                            passwordVisible ? "密文" : "明文");
                    break;
                case R.id.awesun_forgot_password:
                    UIUtils.redirectURL("http://url.vendor.example/forgot", getActivity());
                    StatisticUtil.sendSensorEvent("登录注册","登录注册_忘记密码");
                    break;
                case R.id.login_qrcode:
                    startFragment(ScanLoginUIView.class, null, ANIMATION_OVERLAP_IN_BOTTOM);
                    break;
                case R.id.login_mobile:
                    // isLogin is cleared before the one-key check. Only the switch dialog's
                    // timeout sets it to true again.
                    isLogin = false;
                    presenter.checkOneKeyStatus(getActivity());
                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String account = adapter.getItem(position);
            // The password is cleared only when the field already holds a different, non-empty
            // account, so picking the same account keeps the typed password.
            if (!TextUtils.isEmpty(mEditAccount.getText()) && !mEditAccount.getText().toString().equals(account)) {
                mEditPwd.setText("");
            }
            mEditAccount.setText(account);
            // The history button is clicked programmatically, which runs its toggle and closes the
            // dropdown.
            btn_history_list.performClick();
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    }

    @Override
    protected boolean onRightClick() {
        startFragment(RegisterUI.class, null, ANIMATION_OVERLAP_IN_BOTTOM);
        StatisticUtil.sendSensorEvent("登录注册","登录注册_切换到注册");
        TruckMessageUtils.onEvent(getActivity(), "_login_to_register");
        return true;
    }

    @Override
    public void onTimeOut() {
        showToast(R.string.login_time_out);
        cancelLogin();
    }

    @Override
    public LoginUIPresenter createPresenter() {
        return new LoginUIPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestPermissionDialog != null) {
            requestPermissionDialog.dismiss();
        }
        clearListener();
        switchLoading(false);
        UIUtils.setWindowManagerAdjustPan(getActivity());
        presenter.cancelDisposable();
        SubscribeUtils.disposable(packageLoginDisposable);
    }

    @Override
    public FragmentUI getCurrentUI() {
        return this;
    }

    /**
     * Although this field is declared last, its initializer runs when the fragment is constructed,
     * before onCreateView. It is therefore set by the time initView registers it.
     */
    private final EventListener mClickListener = new EventListener();

}
