/*
 * Runs the registration step that sets a password for a phone number, using the verification code
 * passed in from a previous screen. Arguments supply the number and code; a supplied number is
 * written into the account field and locked. A user policy dialog opens whenever the view is
 * built, and declining it leaves the screen. The confirm button is enabled only when the privacy
 * box is checked and both fields are non-empty. Submitting checks the network and password rules,
 * posts a mobile registration JSON with the stored code, and on success records the username and
 * returns to LoginUIView.
 */
package com.brivatia.sunlogin.view.LoginUI;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.dialog.UserPolicyDialog;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.JSONUtils;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SubscribeUtils;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.view.RegisterUI;
import com.brivatia.sunlogin.widget.TextWatcherAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

/**
 * @Description: 用户注册，手机验证
 */
public class PhoneVerifyUIView extends FragmentUI implements View.OnClickListener, LoadingDialog.OnTimeoutListener {

    private View mView;
    /**
     * Holds the pending registration request so onDestroy can dispose it.
     */
    private Disposable disposable;
    private EditText mAccount;
    private EditText mPassword;
    private CheckBox agreePrivacy;
    private Button login;
    private LoadingDialog mLoadingDialog;
    private ImageButton showOpenEyes;
    /**
     * Tracks whether the password is visible; the eye button flips it.
     */
    private boolean isShowPassword = false;
    /**
     * Filled from the arguments. phoneCode is never shown and is only sent in the registration
     * body.
     */
    private String phoneNumber, phoneCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, the account field stays editable, and a null
        // code is passed to the JSON builder.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("PHONE_NUMBER");
            phoneCode = getArguments().getString("PHONE_CODE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.phone_verify_ui, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        mView.findViewById(R.id.g_headtitle_right_button).setVisibility(View.INVISIBLE);
        TextView title = mView.findViewById(R.id.g_headtitle_title_textview);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.account_security);

        agreePrivacy = mView.findViewById(R.id.agree_privacy);
        agreePrivacy.setOnCheckedChangeListener((buttonView, isChecked) -> {
            applyConfirmStatus();
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });

        mView.findViewById(R.id.register_user_policy).setOnClickListener(this);
        mView.findViewById(R.id.register_private_policy).setOnClickListener(this);
        mAccount = mView.findViewById(R.id.phone_number);

        // A number from the previous step is locked so the registered account is the one that was
        // verified.
        if (!TextUtils.isEmpty(phoneNumber)) {
            mAccount.setText(phoneNumber);
            mAccount.setEnabled(false);
        }

        mAccount.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                applyConfirmStatus();
            }
        });
        mPassword = mView.findViewById(R.id.password);
        UIUtils.setPasswordStatus(mPassword);
        mPassword.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                applyConfirmStatus();
            }
        });

        showOpenEyes = mView.findViewById(R.id.phone_register_show_open_eye);
        showOpenEyes.setOnClickListener(this);
        login = mView.findViewById(R.id.login);
        login.setOnClickListener(this);
        // Runs once up front so the button reflects the prefilled number and the checkbox state
        // before any edit.
        applyConfirmStatus();
        // Shown every time the view is first built; its negative button leaves the screen through
        // onBackPressed.
        showUserPolicyDialog();
    }

    private void showUserPolicyDialog() {
        UserPolicyDialog userPolicyDialog = new UserPolicyDialog(getActivity());
        userPolicyDialog.setNegativeButton((dialog, which) -> {
            onBackPressed();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        userPolicyDialog.show();
    }

    private void applyConfirmStatus() {
        boolean hasCheck = agreePrivacy.isChecked();
        // All three must hold: the box is checked, the account is non-empty and the password is
        // non-empty.
        login.setEnabled(hasCheck && !TextUtils.isEmpty(mAccount.getText()) && !TextUtils.isEmpty(mPassword.getText()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_user_policy) {
            UIUtils.redirectURL("http://url.example/bqaqsq", getActivity());
        } else if (id == R.id.register_private_policy) {
            UIUtils.redirectURL("http://url.example/ccIJZt", getActivity());
        } else if (id == R.id.login) {
            submitRegister();
        } else if (id == R.id.phone_register_show_open_eye) {
            // The assignment flips the flag first, and the new value is what
            // UIUtils.isShowPassword receives.
            UIUtils.isShowPassword(isShowPassword = !isShowPassword, mPassword, showOpenEyes);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void submitRegister() {
        if (NetWorkUtil.hasActiveNet(getActivity())) {
            String account = mAccount.getText().toString();
            String password = mPassword.getText().toString();
            // The password is checked together with the account. 0 means valid; any other value is
            // a string resource shown as a toast.
            int result = UIUtils.passwordValidate(mPassword, account);
            if (result == 0) {
                doRegister(account, password);
            } else {
                showToast(result);
            }
        } else {
            showToast(R.string.accountlogon_network_noconnect);
        }
    }

    private void doRegister(String account, String password) {
        showLoadingDialog();
        // The response goes through flatMapJSONString with key account. Success hands on the
        // locally entered account and password, not values from the response.
        disposable = RequestServiceUtils.userRegister(JSONUtils.generationMobileRegisterJSON(account, password, phoneCode))
                .flatMap(s -> JSONUtils.flatMapJSONString(s, "account"))
                .compose(SubscribeUtils.switchSchedulers())
                .subscribe(s -> applyRegisterSuccess(account, password),
                        throwable -> applyRegisterFail(throwable));
    }

    private void showLoadingDialog() {
        // Created lazily once. After 30 000 ms of showing, it calls onTimeOut on this screen.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
            mLoadingDialog.setTips(R.string.loading);
            mLoadingDialog.setOnTimeoutListener(this);
            mLoadingDialog.setTimeOut(30 * 1000);
        }
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissLoadingDialog();
        }
    }

    private void applyRegisterSuccess(String account, String password) {
        dismissLoadingDialog();
        // Stores the account in the object map from getObjectMap under RegisterUI.KEY_USERNAME
        // before returning to LoginUIView.
        getObjectMap().put(RegisterUI.KEY_USERNAME, account);
        getConfig().registClearAutoLogin();
        TruckMessageUtils.register(account);
        TruckMessageUtils.onEvent(getActivity(), "_register");
        // Returns to LoginUIView, dropping this screen with a slide-out animation.
        backToFragment(LoginUIView.class, null, ANIMATION_OVERLAP_OUT_BOTTOM);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftInput();
    }

    private void applyRegisterFail(Throwable throwable) {
        dismissLoadingDialog();
        // Every failure, whatever the throwable, ends with the same login_fail message.
        showToast(R.string.login_fail);
    }

    @Override
    public void onTimeOut() {
        // Only shows a toast.
        showToast(R.string.request_time_out);
    }

    @Override
    protected boolean onLeftClick() {
        return onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        backFragment(ANIMATION_OVERLAP_OUT_BOTTOM);
        // Returning true marks the back event as handled.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes any pending registration first so its callbacks do not run, then closes a
        // dialog left open.
        SubscribeUtils.disposable(disposable);
        dismissLoadingDialog();
    }
}
