/*
 * Lets the user set the access password, using an explanation layer and a setup layer that share
 * one layout. The SAVE_PASSWORD preference decides which layer is shown first; setPwd switches to
 * the setup layer. On save, the text is encrypted with DESUtils, handed to the remote client JNI,
 * and the result is reported. The flag and the encrypted value are then written to preferences.
 * When PARAM_MUST_SET is true, Back is blocked and a successful save opens MainUIView instead of
 * returning.
 */
package com.brivatia.sunlogin.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.jni.DESUtils;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.LanguageUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.widget.EditTextView;
import com.brivatia.sunlogin.widget.TextWatcherAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 设置访问密码
 * 由两层界面组成：说明层（用于说明使用规范）和设置层（用于填写密码）。<br>
 * 由 SharedPreferences 中的 savePass 标识初始显示哪一层：<br>
 * true 直接显示设置层，反之显示说明层。
 */
public class AccessPwdVerifyUI extends FragmentUI implements
        View.OnClickListener {

    /**
     * Argument key. True means the user cannot leave this screen without saving, and a successful
     * save replaces it with the main view.
     */
    public static final String PARAM_MUST_SET = "param_must_set";

    private View mView;
    /**
     * 密码输入框
     */
    private EditTextView mEditTextView;
    /**
     * 保存按钮
     */
    private Button mSaveButton;
    /**
     * 访问密码信息显示界面
     */
    private View mExplainView;
    /**
     * 访问密码设置界面
     */
    private View mSetupPwdContentView;
    /**
     * 是否必须设置密码，设置成功后跳转到主界面
     */
    private boolean mIsMustSetPwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取跳转过来传递的参数
        Bundle bundle = getArguments();
        // Missing arguments or a missing key leave mIsMustSetPwd at its default of false.
        if (bundle != null) {
            if (bundle.containsKey(PARAM_MUST_SET)) {
                mIsMustSetPwd = bundle.getBoolean(PARAM_MUST_SET, false);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate once and reuse, so initView and its listeners run only for the first view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.access_password_veriy_ui,
                    container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        ImageButton backButton = mView
                .findViewById(R.id.g_headtitle_leftback_button);
        Button settingButton = mView
                .findViewById(R.id.g_headtitle_right_button);
        Button setupButton = mView.findViewById(R.id.setupButton);
        mSaveButton = mView.findViewById(R.id.save);
        TextView title = mView
                .findViewById(R.id.g_headtitle_title_textview);
        mEditTextView = mView.findViewById(R.id.accessPwdEdit);
        mExplainView = mView.findViewById(R.id.set_pwd_explain_layout);
        mSetupPwdContentView = mView.findViewById(R.id.setpwd_content);

        //语言是中文显示两条说明，其余显示一条
        View bodyTipsView = mView.findViewById(R.id.tips_second);
        String lang = LanguageUtils.getLang();
        // Only zh_CN and zh_TW show the second tip; any other language, such as en, gets GONE.
        boolean zh = "zh_CN".equals(lang) || "zh_TW".equals(lang);
        bodyTipsView.setVisibility(zh ? View.VISIBLE : View.GONE);
        if (mIsMustSetPwd) {
            // INVISIBLE rather than GONE keeps the header layout unchanged while removing the way
            // back.
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        settingButton.setVisibility(View.INVISIBLE);
        title.setText(R.string.access_password_title_text);
        setupButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        // Enabling uses the untrimmed length, so "  " enables Save. onClick then trims it to empty
        // and shows the empty-password dialog instead of saving.
        mEditTextView.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                mSaveButton
                        .setEnabled(mEditTextView.getText().toString().length() > 0);
            }
        });

        boolean savePass = SPUtils.getBoolean(AccessPasswordUtil.SAVE_PASSWORD, false, getApplication());
        // A password was saved before, so the explanation layer is skipped and the alternate title
        // is used.
        if (savePass) {
            setPwd();
            title.setText(R.string.access_password_title_text_1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setupButton:
                setPwd();
                TruckMessageUtils.onEvent(getActivity(), "_access_password_set_now");
                break;
            case R.id.save:
                // Leading and trailing spaces are dropped before the empty check and before
                // encryption.
                String pass = mEditTextView.getText().toString().trim();
                if (TextUtils.isEmpty(pass) || pass.length() <= 0) {
                    showDialogConfirm(R.string.access_password_dialogpass_isempty);
                } else {
                    savePass(pass);
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     *  显示访问密码设置界面
     */
    private void setPwd() {
        // The explanation layer is made INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        mSetupPwdContentView.setVisibility(View.VISIBLE);
        mExplainView.setVisibility(View.INVISIBLE);
    }

    private void savePass(String pass) {
        // The same encrypted string goes to the native call and to the stored preference.
        String encryptedPass = DESUtils.getInstance().encryptDES(pass);
        // 根据返回结果判断是否设置成功
        boolean isOK = getRemoteClientJNI().setAccessPassword(encryptedPass);
        // The result is handled before the preferences are written. Both writes below run whether
        // or not isOK is true.
        onSavePasswordResult(isOK, ConfigUtils.getHostInfo());
        // 记录已设置过密码
        SPUtils.putBoolean(AccessPasswordUtil.SAVE_PASSWORD, true, getApplication());

        // 保存加密后的密码
        SPUtils.putString(AccessPasswordUtil.SAFE_VERIFY_CODE, encryptedPass, getApplication());
    }

    /**
     * 对保存后的结果进行处理
     *
     * @param result 密码保存状态
     * @param info   主机信息
     */
    private void onSavePasswordResult(final boolean result, HostInfo info) {
        // On failure the user stays on the screen. On success a must-set flow opens MainUIView
        // with no animation and the boolean flag set; otherwise it returns to the previous screen.
        // The save event is sent only on success.
        if (!result) {
            this.showToast(R.string.set_password_error);
        } else {
            showToast(R.string.save_success);
            if (mIsMustSetPwd) {
                startFragment(MainUIView.class, null, ANIMATION_NONE, true);
            } else {
                // 返回上一界面
                backFragment();
            }
            TruckMessageUtils.onEvent(getActivity(), "_access_password_save");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes Back, so a must-set user sees the dialog instead of leaving.
        if (mIsMustSetPwd) {
            showDialogConfirm(R.string.access_password_dialogpass_mustset);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over the next screen.
        hideSoftInput();
    }
}
