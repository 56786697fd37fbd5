/*
 * Runs the sign-up screen, which has two tabs. The phone tab takes a phone number, a captcha and a
 * password. The account tab takes an account name and a password, plus either a phone number with
 * a code (type 0) or an email with a nickname (type 1). Clicks go to EventListener, which
 * validates the input locally and then starts RxJava requests through RequestServiceUtils. Each
 * XML reply is parsed into a map, and its error_code is posted as a Message to a main-looper
 * Handler. The Handler updates buttons, toasts and dialogs, and closes the screen on success. A
 * java.util.Timer drives a captcha countdown through the same Handler, and fields such as
 * phoneNumber, accountRegister* and isSms carry state from the click into the later replies.
 */
package com.brivatia.sunlogin.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.dialog.UserPolicyDialog;
import com.brivatia.sunlogin.google.analytics.AnalyticsManager;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.DataFormatUtils;
import com.brivatia.sunlogin.util.LogicUtil;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.String2Map;
import com.brivatia.sunlogin.util.SubscribeUtils;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.widget.EditTextView;
import com.brivatia.sunlogin.widget.KeyBoardResolverHeightLinearLayout;
import com.brivatia.sunlogin.widget.TextWatcherAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterUI extends FragmentUI {
    /**
     * Drop-down row that offers the sign-up mode not currently chosen on the account tab:
     * chooseEmailWays sets its label to the phone option and choosePhoneWays sets it to the email
     * option. Clicking it runs whichever mode its label names.
     */
    private RelativeLayout select_register_ways_view;
    private ImageButton choose_register_ways_icon;
    private TextView select_register_ways_text;

    private View accountRegisterView;
    private LinearLayout account_register_codes_view;
    private EditText account_register_codes;
    private Button account_register_get_codes;
    /**
     * One input shared by both account-tab modes. It holds a phone number when type is 0 and an
     * email when type is 1, and the choose methods swap its hint, IME action and content.
     */
    private EditTextView account_register_account_phone_editText;
    private EditTextView account_register_phone_number_editText;
    private EditTextView account_register_account_editText;
    private EditTextView account_register_email_nickname;
    private EditText account_register_setting_password;
    private ImageButton account_register_show_open_eye;

    private View phoneRegisterView;
    private EditText phone_register_captcha_editText;
    private EditText phone_register_setting_password;
    private Button button_get_captcha;
    private ImageButton phone_register_show_open_eye;
    private Button register_button;

    private Activity mActivity;
    private Handler handler;
    private LoadingDialog loadingDialog;
    private CustomDialog customDialog;
    private ViewGroup mView;

    /**
     * Seconds left in the captcha countdown. The timer thread decrements it, and the Handler reads
     * it to draw the button labels.
     */
    private int time;
    /**
     * Created anew by each countDown call and cancelled by cancelTimer or onDestroy.
     */
    private Timer timer;
    /**
     * Key under which the registered username is put into getObjectMap() when registration
     * succeeds.
     */
    public static final String KEY_USERNAME = "KEY_USERNAME";
    private String accountRegisterAccount;
    private String accountRegisterPassword;
    private String accountRegisterCode;
    private String accountRegisterMobile;
    /**
     * Password visibility flag for the phone tab's password field; isShowAccountPwd below is the
     * flag for the account tab's field.
     */
    private boolean isShowPassword = false;
    private boolean isShowAccountPwd = false;
    private TextView g_headtitle_right_button;
    //true: SMS captcha, false: voice captcha
    private boolean isSms;
    private String phoneNumber;
    //whether to offer switching to voice captcha when the countdown ends
    private boolean changeTips = false;
    /**
     * Account-tab mode: 0 is phone plus code and 1 is email. Only choosePhoneWays and
     * chooseEmailWays set it, and any other value makes the register click show a reminder toast.
     */
    private int type = 0;
    private AnalyticsManager mAnalyticsManager;
    /**
     * One listener is shared by every clickable view; it tells them apart by view id.
     */
    private final EventListener mEventListener = new EventListener();
    /**
     * Handler message codes. arg1 always carries the countdown value or the server status code.
     */
    private static final int MSG_COUNT_DOWN = 0;
    private static final int MSG_VERIFY_PHONE = 1;
    private static final int MSG_CAPTCHA_CODE = 2;
    private static final int MSG_REGISTER_CODE = 3;
    /**
     * sendCodeDisposable holds the latest captcha-send request. disposable is overwritten by both
     * validationPhone and the reply-handling registerAccount, so it holds whichever of those
     * started last; onDestroy disposes both.
     */
    private Disposable sendCodeDisposable;
    private Disposable disposable;

    /**
     * Dispatches each click by view id. Every branch that runs to the end reaches the
     * trackViewOnClick call at the bottom, which is why each early return in the register branch
     * makes that call itself first.
     */
    class EventListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.account_register_show_open_eye) {
                isShowAccountPwd = !isShowAccountPwd;
                // Flips the flag first, then passes the new value, the field and the eye icon so
                // the helper can update both to match.
                UIUtils.isShowPassword(isShowAccountPwd, account_register_setting_password, account_register_show_open_eye);
            } else if (id == R.id.phone_register_show_open_eye) {
                isShowPassword = !isShowPassword;
                UIUtils.isShowPassword(isShowPassword, phone_register_setting_password, phone_register_show_open_eye);
            } else if (id == R.id.button_get_captha) {
                // Phone-tab captcha button. The network check comes first, so offline users only
                // see a dialog and no countdown starts.
                if (NetWorkUtil.hasActiveNet(getActivity())) {
                    sendCodes(account_register_phone_number_editText);
                    TruckMessageUtils.onEvent(getActivity(), "_register_get_captha");
                } else {
                    showDialogConfirm(R.string.accountlogon_network_noconnect);
                }
            } else if (id == R.id.account_register_get_codes) {
                // Account-tab code button. Unlike the phone tab, it sends the code request
                // directly, without a validationPhone round trip first.
                if (NetWorkUtil.hasActiveNet(mActivity)) {
                    int phoneNumberError = UIUtils.phoneNumberLocalValidate(account_register_account_phone_editText);
                    if (phoneNumberError != 0) {
                        showToast(getString(phoneNumberError));
                    } else {
                        // The button is disabled before countDown starts, so a second tap cannot
                        // start another timer while the first one runs.
                        account_register_get_codes.setEnabled(false);
                        countDown();
                        registerSendSMSCode(getActivity(), account_register_account_phone_editText.getText().toString().trim());
                        TruckMessageUtils.onEvent(getActivity(), "_register_get_captha");
                    }
                } else {
                    showDialogConfirm(R.string.accountlogon_network_noconnect);
                }
            } else if (id == R.id.account_register_account_phont_editText) {
                // Tapping the phone/email field while the mode drop-down is open closes it, and
                // then restores the code row and the IME action for the current mode.
                if (select_register_ways_view.getVisibility() == View.VISIBLE) {
                    select_register_ways_view.setVisibility(View.GONE);
                    choose_register_ways_icon.setImageResource(R.drawable.arrow_down_selector);
                    // A label equal to the phone option means email mode is active (see
                    // chooseEmailWays). In that mode the code row stays hidden and the keyboard
                    // offers Done instead of Next.
                    if (select_register_ways_text.getText().toString().equals
                            (mActivity.getResources().getText(R.string.select_phone_view))) {
                        account_register_codes_view.setVisibility(View.GONE);
                        account_register_account_phone_editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    } else {
                        account_register_codes_view.setVisibility(View.VISIBLE);
                        account_register_account_phone_editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    }
                }
            } else if (id == R.id.account_register_register_button) {
                if (NetWorkUtil.hasActiveNet(mActivity)) {
                    // Error ids for both tabs are computed up front, but only the set for the
                    // visible tab is checked below. Each value is 0 when valid, or a string
                    // resource id for the toast.
                    int phoneRegisterError = UIUtils.phoneNumberLocalValidate(account_register_phone_number_editText);
                    // The password is validated together with the phone number text, so the rule
                    // can take the account identifier into account; the account tab below does the
                    // same with the account name.
                    int passwordError = UIUtils.passwordValidate(phone_register_setting_password,
                            account_register_phone_number_editText.getText().toString());
                    int codeError = codeValidate(phone_register_captcha_editText);

                    int accountRegisterError = accountNameLocalValidate(account_register_account_editText);
                    int accountRegisterPhoneError = UIUtils.phoneNumberLocalValidate(account_register_account_phone_editText);
                    int accountRegisterCodeError = codeValidate(account_register_codes);
                    int accountRegisterPasswordError = UIUtils.passwordValidate(account_register_setting_password, account_register_account_editText.getText().toString());
                    // isShown() picks the tab: the phone tab when its view is on screen, and the
                    // account tab otherwise.
                    if (phoneRegisterView.isShown()) {
                        if (phoneRegisterError != 0) {
                            showToast(getString(phoneRegisterError));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        if (passwordError != 0) {
                            showToast(getString(passwordError));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        if (codeError != 0) {
                            showToast(getString(codeError));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // The checks run in a fixed order (phone, password, code), so the user
                        // sees only the first failure. After that the request starts and the
                        // loading dialog opens.
                        String phoneNumber = account_register_phone_number_editText.getText().toString();
                        String code = phone_register_captcha_editText.getText().toString();
                        String password = phone_register_setting_password.getText().toString().trim();
                        registerAccount(getActivity(), phoneNumber, password, code);
                        changeRegisterProcessText(getString(R.string.ACCOUNT_REGISTER_REGISTERING));
                        mAnalyticsManager.sendClickEvent("注册帐号", "注册", "手机注册");
                    } else {
                        // The account name and password are stored in fields rather than locals,
                        // because validationPhone's reply reads them later to build the
                        // registration request.
                        String registerEmail = account_register_email_nickname.getText().toString();
                        accountRegisterAccount = account_register_account_editText.getText().toString();
                        accountRegisterPassword = account_register_setting_password.getText().toString().trim();
                        if (accountRegisterError != 0) {
                            showToast(getString(accountRegisterError));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        if (accountRegisterPasswordError != 0) {
                            showToast(getString(accountRegisterPasswordError));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // Phone-plus-code mode runs its checks in this order: account name,
                        // password, phone, code. Only then does the validationPhone round trip
                        // start.
                        if (type == 0) {
                            if (accountRegisterPhoneError != 0) {
                                showToast(getString(accountRegisterPhoneError));
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            if (accountRegisterCodeError != 0) {
                                showToast(getString(accountRegisterCodeError));
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            // These fields must be set before validationPhone is called, because
                            // its success branch reads accountRegisterMobile and
                            // accountRegisterCode when the reply arrives.
                            accountRegisterMobile = account_register_account_phone_editText.getText().toString();
                            accountRegisterCode = account_register_codes.getText().toString();
                            // validationPhone receives the account name here. When the reply
                            // status is 0 and the phone tab is hidden, it calls the five-argument
                            // registerAccount with the stored fields.
                            validationPhone(getActivity(), accountRegisterAccount);
                            changeRegisterProcessText(getString(R.string.ACCOUNT_REGISTER_REGISTERING));
                            mAnalyticsManager.sendClickEvent("注册帐号", "注册", "手机注册");
                        } else if (type == 1) {
                            // In email mode the email is read from the same input the phone mode
                            // uses. The text from account_register_email_nickname is passed on as
                            // the nickname argument.
                            int accountRegisterEmailError = emailValidate(account_register_account_phone_editText);
                            if (accountRegisterEmailError != 0) {
                                showToast(getString(accountRegisterEmailError));
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            String accountRegisterEmail = account_register_account_phone_editText.getText().toString();
                            registerAccountEmail(getActivity(), accountRegisterAccount, accountRegisterEmail, accountRegisterPassword, registerEmail);
                            changeRegisterProcessText(getString(R.string.ACCOUNT_REGISTER_REGISTERING));
                            mAnalyticsManager.sendClickEvent("注册帐号", "注册", "邮箱注册");
                        } else {
                            showToast(getString(R.string.ACCOUNT_REGISTER_REMIND_USER));
                        }
                    }
                } else {
                    showDialogConfirm(R.string.accountlogon_network_noconnect);
                }
            } else if (id == R.id.account_register_back_to_login) {
                onBackPressed();
                TruckMessageUtils.onEvent(getActivity(), "_register_to_login");
            } else if (id == R.id.choose_register_ways_icon) {
                // Arrow icon toggles the drop-down. Closing it restores the code row and the IME
                // action for the current mode, as the field click does. Opening it hides the code
                // row and sets Done.
                if (select_register_ways_view.getVisibility() == View.VISIBLE) {
                    select_register_ways_view.setVisibility(View.GONE);
                    choose_register_ways_icon.setImageResource(R.drawable.arrow_down_selector);
                    if (select_register_ways_text.getText().toString().equals(getString(R.string.select_phone_view))) {
                        account_register_codes_view.setVisibility(View.GONE);
                        account_register_account_phone_editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    } else {
                        account_register_account_phone_editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        account_register_codes_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    select_register_ways_view.setVisibility(View.VISIBLE);
                    account_register_codes_view.setVisibility(View.GONE);
                    account_register_account_phone_editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    choose_register_ways_icon.setImageResource(R.drawable.arrow_up_selector);
                }
            } else if (id == R.id.select_register_ways_view) {
                // The label names the mode to switch to, so a click runs the matching choose
                // method, which also hides the drop-down and updates the label.
                choose_register_ways_icon.setImageResource(R.drawable.arrow_down_selector);
                if (select_register_ways_text.getText().toString().equals(getString(R.string.select_phone_view))) {
                    choosePhoneWays();
                } else if (select_register_ways_text.getText().toString().equals(getString(R.string.select_email_view))) {
                    chooseEmailWays();
                }
            } else if (id == R.id.register_user_policy) {
                // Both policy links open through UIUtils.redirectURL and record the same protocol
                // events; only the analytics label differs.
                UIUtils.redirectURL("http://short.example/user-policy", getActivity());
                TruckMessageUtils.onEvent(getActivity(), "_register_protocol");
                StatisticUtil.sendSensorEvent("登录注册", "登录注册_查看协议");
                mAnalyticsManager.sendClickEvent("注册帐号", "链接", "向日葵服务协议");
            } else if (id == R.id.register_private_policy) {
                UIUtils.redirectURL("http://short.example/privacy-policy", getActivity());
                TruckMessageUtils.onEvent(getActivity(), "_register_protocol");
                StatisticUtil.sendSensorEvent("登录注册", "登录注册_查看协议");
                mAnalyticsManager.sendClickEvent("注册帐号", "链接", "隐私政策");
            }
            // Single tracking call for every branch that does not return early.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Phone-tab captcha flow. It stores the trimmed number in phoneNumber, because
         * validationPhone's success branch reads that field and not its own argument. The captcha
         * is only requested after the check replies with status 0.
         */
        private void sendCodes(EditText accountRegisterCodesPhone) {
            int phoneNumberError = UIUtils.phoneNumberLocalValidate(accountRegisterCodesPhone);
            if (phoneNumberError != 0) {
                showToast(getString(phoneNumberError));
            } else {
                button_get_captcha.setEnabled(false);
                phoneNumber = accountRegisterCodesPhone.getText().toString().trim();
                countDown();
                validationPhone(getActivity(), phoneNumber);
            }
        }
    }

    /**
     * 注册页面调用
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window adjustment set here is switched back to adjustPan in onDestroy.
        super.onCreate(savedInstanceState);
        UIUtils.setWindowManagerUnChange(getActivity());
        mActivity = getActivity();
        mAnalyticsManager = getAnalyticsManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and then cached in mView. Later onCreateView calls return
        // the same tree, so initView, its listeners and the policy dialog run only on the first
        // call.
        if (mView == null) {
            mView = (ViewGroup) inflater.inflate(R.layout.register,
                    container, false);
            initView(mView);
        }
        return mView;
    }

    /**
     * The negative button leaves the screen through onBackPressed. No positive handler is set
     * here.
     */
    private void showUserPolicyDialog() {
        new UserPolicyDialog(getActivity())
                .setNegativeButton((dialog, which) -> {
                    onBackPressed();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                })
                .show();
    }

    /**
     * Builds both tabs, wires the shared listener, creates the main-looper Handler and finally
     * shows the policy dialog. Callbacks that run later all rely on the fields set here, handler
     * included.
     */
    private void initView(final ViewGroup container) {
        //default use SMS captcha
        isSms = true;
        TextView loginAccount = mView.findViewById(R.id.login_account);
        String loginName = getString(R.string.sunlogin_app_name);
        loginAccount.setText(getString(R.string.register_account, loginName));
        g_headtitle_right_button = container.findViewById(R.id.g_headtitle_right_button);
        g_headtitle_right_button.setText(R.string.other_way);
        phoneRegisterView = container.findViewById(R.id.phone_regist_view);
        accountRegisterView = container.findViewById(R.id.account_regist_view);
        TextView register_user_policy = container.findViewById(R.id.register_user_policy);
        TextView register_private_policy = container.findViewById(R.id.register_private_policy);

        initPhoneView(phoneRegisterView);
        initAccountView(accountRegisterView);

        register_button = container.findViewById(R.id.account_register_register_button);
        register_button.setOnClickListener(mEventListener);
        container.findViewById(R.id.account_register_back_to_login).setOnClickListener(mEventListener);
        register_user_policy.setMovementMethod(LinkMovementMethod.getInstance());
        register_user_policy.setOnClickListener(mEventListener);
        register_private_policy.setMovementMethod(LinkMovementMethod.getInstance());
        register_private_policy.setOnClickListener(mEventListener);
        // The register button's enabled state follows the privacy checkbox. Checking it enables
        // the button with white text; unchecking disables it with grey text.
        CheckBox checkBox = container.findViewById(R.id.agree_privacy);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            //true enable
            register_button.setEnabled(isChecked);
            register_button.setTextColor(getActivity().getResources().getColor(isChecked ? R.color.white : R.color.g_color_bb));
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        // Bound to the main looper, so results posted from the timer thread and the request
        // callbacks update views on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int statusCode;
                switch (msg.what) {
                    case MSG_COUNT_DOWN:
                        // Every tick rewrites and disables both tabs' code buttons, so a countdown
                        // started on one tab also locks the other tab's button.
                        account_register_get_codes.setText(time + getString(R.string.forget_password_time));
                        button_get_captcha.setText(time + getString(R.string.forget_password_time));
                        setDisableColor();
                        account_register_get_codes.setEnabled(false);
                        button_get_captcha.setEnabled(false);
                        // Worked timing: countDown sets time to 60 and ticks at 0 ms, then every
                        // 1050 ms, decrementing before posting. The first tick shows 59, and the
                        // sixtieth, at 59 × 1050 = 61950 ms, posts 0, which reaches this branch
                        // and stops the timer.
                        if (msg.arg1 <= 0) {
                            // The switch-to-voice dialog appears only if a code was requested
                            // (changeTips set), the code field has not been edited since, and SMS
                            // is still the active mode.
                            if (changeTips && isSms) {
                                showChangeTipsDialog();
                            }
                            cancelTimer();
                        }
                        break;
                    // Sent only by validationPhone's phone-tab branch with a non-zero status. It
                    // stops the countdown that sendCodes started and shows the mapped error.
                    case MSG_VERIFY_PHONE:
                        statusCode = msg.arg1;
                        int errorId = UIUtils.getStatusInfo(statusCode);
                        if (statusCode != 0) {
                            cancelTimer();
                            showToast(getString(errorId));
                        }
                        break;
                    // Status 0 confirms the send. Status 6001 leaves the countdown running with no
                    // toast. Any other status stops the countdown and shows the mapped error.
                    case MSG_CAPTCHA_CODE:
                        statusCode = msg.arg1;
                        int captchaErrorId = UIUtils.getStatusInfo(statusCode);
                        if (statusCode == 0) {
                            showToast(isSms ? R.string.message_send : R.string.send_voice_captcha);
                        } else if (statusCode != 6001) {
                            cancelTimer();
                            showToast(getString(captchaErrorId));
                        }
                        break;
                    // A registration result always closes the loading dialog and toasts the mapped
                    // status text first. On status 0 a second success toast follows, and then the
                    // success steps run.
                    case MSG_REGISTER_CODE:
                        statusCode = msg.arg1;
                        dismissLoadingDialog();

                        int registerErrorId = UIUtils.getStatusInfo(statusCode);
                        showToast(getString(registerErrorId));
                        if (statusCode == 0) {
                            String username = "";
                            // msg.obj is cast to a map only on status 0, which comes from the
                            // reply handler in registerAccount. validationPhone's failure branch
                            // puts a String in obj, but always with a non-zero status, so the cast
                            // is not reached.
                            Map<String, String> data = (Map<String, String>) msg.obj;
                            if (data != null) {
                                username = data.get("register_username");
                            }
                            showToast(getString(R.string.ACCOUNT_REGISTER_SUCCESSFUL));
                            hideSoftInput();
                            // On success the username is stored under KEY_USERNAME, auto-login
                            // config is cleared and the username is reported, and then the
                            // fragment closes with the bottom overlap animation.
                            getObjectMap().put(KEY_USERNAME, username);
                            getConfig().registClearAutoLogin();
                            TruckMessageUtils.register(username);
                            TruckMessageUtils.onEvent(getActivity(), "_register");
                            backFragment(ANIMATION_OVERLAP_OUT_BOTTOM);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // prepareViewFilter needs account_register_phone_number_editText, so it runs after
        // initPhoneView has assigned that field.
        prepareViewFilter();
        showUserPolicyDialog();
    }

    /**
     * Hands the activity and the phone-tab number field to the layout's keyboard-height callback.
     */
    private void prepareViewFilter() {
        KeyBoardResolverHeightLinearLayout resolverView = mView.findViewById(R.id.resolverView);
        resolverView.setOnKeyProviderHeightChange(getActivity(), account_register_phone_number_editText);
    }

    /**
     * Looks up the account-tab views and builds the keyboard chain: account name to password to
     * phone/email field, then either to the code field or a register click.
     */
    private void initAccountView(View rootView) {
        account_register_account_editText = rootView.findViewById(R.id.account_register_account_editText);
        account_register_email_nickname = rootView.findViewById(R.id.account_register_email_nickname);
        select_register_ways_view = rootView.findViewById(R.id.select_register_ways_view);
        select_register_ways_view.setOnClickListener(mEventListener);
        account_register_setting_password = rootView.findViewById(R.id.account_register_setting_password);
        UIUtils.setPasswordStatus(account_register_setting_password);
        select_register_ways_text = rootView.findViewById(R.id.select_register_ways_text);
        choose_register_ways_icon = rootView.findViewById(R.id.choose_register_ways_icon);
        choose_register_ways_icon.setOnClickListener(mEventListener);
        account_register_codes_view = rootView.findViewById(R.id.account_register_codes_view);
        account_register_codes = rootView.findViewById(R.id.account_resiter_codes);
        account_register_get_codes = rootView.findViewById(R.id.account_register_get_codes);
        account_register_get_codes.setOnClickListener(mEventListener);
        account_register_show_open_eye = rootView.findViewById(R.id.account_register_show_open_eye);
        account_register_show_open_eye.setOnClickListener(mEventListener);
        account_register_account_phone_editText = rootView.findViewById(R.id.account_register_account_phont_editText);
        account_register_account_phone_editText.setOnClickListener(mEventListener);
        account_register_account_editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                requestFocus(account_register_setting_password);
                return true;
            }
            return false;
        });
        account_register_setting_password.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                requestFocus(account_register_account_phone_editText);
                return true;
            }
            return false;
        });
        // Handles Done as a register click and Next as a move to the code field. Which action the
        // keyboard offers is set by the choose methods and the drop-down toggles.
        account_register_account_phone_editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                register_button.performClick();
                return true;
            } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                requestFocus(account_register_codes);
                return true;
            }
            return false;
        });
        account_register_codes.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                register_button.performClick();
                return true;
            }
            return false;
        });
        // Any edit to the code field clears changeTips, so a user who has started typing a code is
        // not offered the voice switch when the countdown ends.
        account_register_codes.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                changeTips = false;
            }
        });
    }

    /**
     * Forces the field focusable, including in touch mode, before requesting focus; Android's
     * requestFocus does nothing on a view that cannot take focus.
     */
    private void requestFocus(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }


    /**
     * Builds the phone tab's keyboard chain: number to captcha to password, with Done on the
     * password submitting the form.
     */
    private void initPhoneView(View container) {
        account_register_phone_number_editText = container.findViewById(R.id.account_register_phone_number_editText);
        account_register_phone_number_editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                requestFocus(phone_register_captcha_editText);
                return true;
            }
            return false;
        });
        phone_register_captcha_editText = container.findViewById(R.id.phone_register_captha_editText);
        phone_register_captcha_editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                requestFocus(phone_register_setting_password);
                return true;
            }
            return false;
        });
        // As on the account tab, editing the captcha clears changeTips.
        phone_register_captcha_editText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                changeTips = false;
            }
        });
        button_get_captcha = container.findViewById(R.id.button_get_captha);
        button_get_captcha.setOnClickListener(mEventListener);
        phone_register_setting_password = container.findViewById(R.id.phone_register_setting_password);
        UIUtils.setPasswordStatus(phone_register_setting_password);
        // Done on the password field clicks register, then hides the keyboard.
        phone_register_setting_password.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                register_button.performClick();
                hideSoftInput();
                return true;
            }
            return false;
        });

        phone_register_show_open_eye = container.findViewById(R.id.phone_register_show_open_eye);
        phone_register_show_open_eye.setOnClickListener(mEventListener);
    }

    /**
     * register by phone
     *
     * @param context
     * @param phoneRegisterAccount
     * @param accountRegisterSettingPassword
     * @param captcha
     */
    private void registerAccount(Context context, String phoneRegisterAccount, String accountRegisterSettingPassword, String captcha) {
        // Phone-tab request: the phone number serves as the username, and isSms tells the server
        // whether the captcha came by SMS or voice. The shared overload handles the reply.
        Flowable<String> flowable = RequestServiceUtils.registerAccount(context, phoneRegisterAccount, accountRegisterSettingPassword, captcha, isSms);
        registerAccount(
                flowable,
                phoneRegisterAccount,
                accountRegisterSettingPassword
        );
        StatisticUtil.sendSensorEvent("登录注册", "登录注册_注册");
    }

    /**
     * register by email
     *
     * @param context
     * @param phoneRegisterAccount
     * @param accountRegisterEmail
     * @param accountRegisterSettingPassword
     * @param nickName
     */
    private void registerAccountEmail(Context context, String phoneRegisterAccount, String accountRegisterEmail, String accountRegisterSettingPassword, String nickName) {
        // Email request. It does not pass isSms, because no captcha is involved. The account name
        // becomes the stored username on success.
        Flowable<String> flowable = RequestServiceUtils.registerAccountEmail(context, phoneRegisterAccount, accountRegisterEmail, accountRegisterSettingPassword, nickName);
        registerAccount(
                flowable,
                phoneRegisterAccount,
                accountRegisterSettingPassword);
        StatisticUtil.sendSensorEvent("登录注册", "登录注册_注册");
    }

    /**
     * register by account
     *
     * @param context
     * @param phoneRegisterAccount
     * @param mobile
     * @param accountRegisterCode
     * @param accountRegisterSettingPassword
     */
    private void registerAccount(Context context, String phoneRegisterAccount, String mobile, String accountRegisterCode, String accountRegisterSettingPassword) {
        // Called only from validationPhone's account-tab success branch, using the account,
        // mobile, code and password fields stored by the click handler.
        Flowable<String> flowable = RequestServiceUtils.registerAccount(context, phoneRegisterAccount, mobile, accountRegisterCode, accountRegisterSettingPassword, isSms);
        registerAccount(
                flowable,
                phoneRegisterAccount,
                accountRegisterSettingPassword);
        StatisticUtil.sendSensorEvent("登录注册", "登录注册_注册");
    }

    /**
     * handle response
     *
     * @param flowable
     * @param accountRegisterAccount
     * @param accountRegisterSettingPassword
     */
    private void registerAccount(
            Flowable<String> flowable,
            final String accountRegisterAccount,
            final String accountRegisterSettingPassword
    ) {
        // Shared reply path for all three registration requests. The parsed reply's status and a
        // map holding the username and password are posted as MSG_REGISTER_CODE, which the Handler
        // turns into toasts and, on status 0, closing the screen.
        disposable = transformData(flowable).compose(SubscribeUtils.switchSchedulers())
                .subscribe(data -> {
                    Message message = Message.obtain(handler);
                    Map<String, String> map = new HashMap<>();
                    map.put("register_username", accountRegisterAccount);
                    map.put("register_password", accountRegisterSettingPassword);
                    message.what = MSG_REGISTER_CODE;
                    message.obj = map;
                    message.arg1 = getCodeStatus(data);
                    message.sendToTarget();
                }, throwable -> {
                    // A failed request skips the Handler: it toasts a server error here and closes
                    // the loading dialog directly.
                    showToast(getString(R.string.ServerError));
                    dismissLoadingDialog();
                });
    }

    private void registerSendSMSCode(Context context, String phoneNumber) {
        // Marks that a code was requested, so the end of the countdown may offer the switch to
        // voice unless the code field changes first.
        changeTips = true;
        Flowable<String> flowable = RequestServiceUtils.registerSendSMSCode(context, phoneNumber, isSms);
        // isSms is read when the request is built, so after the user switches to voice the next
        // request asks for a voice code.
        sendCodeDisposable = transformData(flowable).compose(SubscribeUtils.switchSchedulers())
                .subscribe(data -> {
                    Message message = Message.obtain(handler);
                    message.what = MSG_CAPTCHA_CODE;
                    message.arg1 = getCodeStatus(data);
                    message.sendToTarget();
                }, throwable -> {
                    // A failed send stops the countdown at once and restores both buttons.
                    cancelTimer();
                    showToast(getString(R.string.ServerError));
                });
    }

    /**
     * Restores both tabs' code buttons: enabled, labelled for the current SMS or voice mode, and
     * in the clickable colour. This also works when no timer has been created yet.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        account_register_get_codes.setEnabled(true);
        button_get_captcha.setEnabled(true);
        updateCaptcha();
        setEnableColor();
    }

    /**
     * Every reply arrives as an XML string and is parsed into a key-to-value map before any status
     * is read.
     */
    private Flowable<HashMap<String, String>> transformData(Flowable<String> flowable) {
        return flowable.map(response -> String2Map.Xml2Map(response));
    }

    /**
     * 检测手机注册合法性
     *
     * @param context
     * @param accountRegisterAccount
     */
    private void validationPhone(Context context, String accountRegisterAccount) {
        // Pre-registration check with two outcomes. On the phone tab, a 0 status goes on to
        // request the captcha. On the account tab, a 0 status goes on to register. Any other
        // status is posted to the Handler.
        disposable = transformData(RequestServiceUtils.validationPhone(accountRegisterAccount))
                .compose(SubscribeUtils.switchSchedulers())
                .subscribe(data -> {
                    Message message = Message.obtain(handler);
                    int statusCode = getCodeStatus(data);
                    // The tab is checked when the reply arrives, not when the request was sent, so
                    // the branch follows whichever tab is visible at that moment.
                    if (phoneRegisterView.isShown()) {
                        if (statusCode == 0) {
                            // Uses the phoneNumber field set in sendCodes rather than the method's
                            // argument.
                            registerSendSMSCode(context, phoneNumber);
                        } else {
                            message.what = MSG_VERIFY_PHONE;
                            message.arg1 = statusCode;
                            message.sendToTarget();
                        }
                    } else {
                        if (statusCode == 0) {
                            registerAccount(
                                    context,
                                    accountRegisterAccount,
                                    accountRegisterMobile,
                                    accountRegisterCode,
                                    accountRegisterPassword
                            );
                        } else {
                            // A failure is posted as a registration result, so the loading dialog
                            // opened by the click closes and the mapped error is toasted.
                            message.what = MSG_REGISTER_CODE;
                            message.obj = accountRegisterAccount;
                            message.arg1 = statusCode;
                            message.sendToTarget();
                        }
                    }
                }, throwable -> {
                    // Ends as a failed reply would: the phone tab's countdown stops, the account
                    // tab's loading dialog closes.
                    if (phoneRegisterView.isShown()) {
                        cancelTimer();
                    } else {
                        dismissLoadingDialog();
                    }
                    showToast(R.string.ServerError);
                });
    }

    /**
     * 用于注册请求发送后显示loading提示 显示注册中进度条
     */
    private void showLoadingDialog() {
        // One dialog instance is created lazily and reused. Its tip is reset on each call and it
        // is shown only if not already visible.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.setTips(R.string.registering);
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    /**
     * 用于注册请求返回后关闭loading提示 关闭注册中进度条
     */
    private void dismissLoadingDialog() {
        // Does nothing if the dialog was never created or is already hidden, so success and error
        // paths may both call it.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Every registration path calls this right after starting its request, so the loading dialog
     * is up before any reply can close it.
     */
    private void changeRegisterProcessText(String string) {
        showLoadingDialog();
    }

    @Override
    protected boolean onLeftClick() {
        // The header's left button behaves exactly like the system back key.
        return onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true after hiding the keyboard and popping the fragment with the bottom
        // overlap animation.
        super.onBackPressed();
        hideSoftInput();
        backFragment(ANIMATION_OVERLAP_OUT_BOTTOM);
        return true;
    }

    @Override
    protected boolean onRightClick() {
        // The header's right button switches tabs. Leaving a tab clears that tab's inputs before
        // the other tab is shown.
        if (!accountRegisterView.isShown()) {
            clearPhoneRegisterView();
        } else {
            clearAccountRegisterView();
        }
        return true;
    }

    /**
     * Hides the phone tab and empties its number, captcha and password before showing the account
     * tab.
     */
    private void clearPhoneRegisterView() {
        phoneRegisterView.setVisibility(View.GONE);
        account_register_phone_number_editText.setText("");
        phone_register_captcha_editText.setText("");
        phone_register_setting_password.setText("");
        accountRegisterView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the account tab and empties its name, password, phone/email and code fields before
     * showing the phone tab. The nickname field is not cleared here.
     */
    private void clearAccountRegisterView() {
        accountRegisterView.setVisibility(View.GONE);
        account_register_account_editText.setText("");
        account_register_setting_password.setText("");
        account_register_account_phone_editText.setText("");
        account_register_codes.setText("");
        phoneRegisterView.setVisibility(View.VISIBLE);
    }

    private void countDown() {
        // Starts at 60 with no initial delay and a 1050 ms period. Each tick decrements time on
        // the timer thread and posts it as MSG_COUNT_DOWN, and the Handler stops the timer when
        // arg1 reaches 0.
        time = 60;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                time -= 1;
                Message message = Message.obtain(handler);
                message.what = MSG_COUNT_DOWN;
                message.arg1 = time;
                message.sendToTarget();
            }
        }, 0, 1050);
    }

    /**
     * update captcha voice or sms
     */
    private void updateCaptcha() {
        // Labels both code buttons for the active captcha mode. It runs whenever the countdown
        // ends or the user switches to voice.
        account_register_get_codes.setText(isSms ? R.string.get_captcha : R.string.get_voice_code);
        button_get_captcha.setText(isSms ? R.string.get_captcha : R.string.get_voice_code);
    }

    /**
     * choose register way by email
     */
    private void chooseEmailWays() {
        // Switches the account tab to email mode: it clears the shared field, relabels it for
        // email, hides the code row and drop-down, and makes the drop-down offer phone next.
        type = 1;
        account_register_account_phone_editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        account_register_account_phone_editText.setText("");
        account_register_account_phone_editText.setHint(getString(R.string.ACCOUNT_REGISTER_EMAIL));
        select_register_ways_text.setText(getString(R.string.select_phone_view));
        select_register_ways_view.setVisibility(View.GONE);
        account_register_codes_view.setVisibility(View.GONE);
        mAnalyticsManager.sendClickEvent("注册帐号", "切换邮箱注册", "帐号注册");
    }

    /**
     * choose register way by phone
     */
    private void choosePhoneWays() {
        // Switches the account tab to phone-plus-code mode: it clears the shared field, relabels
        // it for a phone number, shows the code row and makes the drop-down offer email next.
        type = 0;
        account_register_account_phone_editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        account_register_account_phone_editText.setHint(getString(R.string.phone));
        account_register_account_phone_editText.setText("");
        select_register_ways_text.setText(getString(R.string.select_email_view));
        select_register_ways_view.setVisibility(View.GONE);
        account_register_codes_view.setVisibility(View.VISIBLE);
        mAnalyticsManager.sendClickEvent("注册帐号", "切换手机注册", "帐号注册");
    }

    /**
     * Greys out both tabs' code buttons; the Handler calls this on every countdown tick.
     */
    private void setDisableColor() {
        button_get_captcha.setTextColor(getActivity().getResources().getColor(R.color.getCaptch_unclickable));
        account_register_get_codes.setTextColor(getActivity().getResources().getColor(R.color.getCaptch_unclickable));
    }

    /**
     * Restores the clickable colour on both buttons; only cancelTimer calls this.
     */
    private void setEnableColor() {
        button_get_captcha.setTextColor(getActivity().getResources().getColor(R.color.getCaptch_clickable));
        account_register_get_codes.setTextColor(getActivity().getResources().getColor(R.color.getCaptch_clickable));
    }

    private int getCodeStatus(HashMap<String, String> map) {
        // Reads error_code from the parsed reply as an int, with 8080 as the second argument to
        // the helper. Every caller treats 0 as success.
        return DataFormatUtils.string2Int(map.get("error_code"), 8080);
    }

    /**
     * Builds the dialog once and reuses it. Confirming sets isSms to false, so later code requests
     * and phone registration ask for voice, and relabels both buttons. No path in this screen sets
     * isSms back to true except initView.
     */
    private void showChangeTipsDialog() {
        if (customDialog == null) {
            customDialog = new CustomDialog(getActivity());
        }
        customDialog.setTitleText(getString(R.string.change_voice_title));
        customDialog.setMessageText(getString(R.string.change_voice_message));
        customDialog.setOKText(getString(R.string.switch_voice));
        customDialog.setPositiveButton(getString(R.string.switch_voice), (dialog, which) -> {
            isSms = false;
            showToast(R.string.switch_voice_success);
            updateCaptcha();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        customDialog.show();
    }

    /**
     * Returns 0 when the name passes, or a string id: one for an empty field and another when
     * LogicUtil rejects the name.
     */
    private int accountNameLocalValidate(EditText account) {
        if (TextUtils.isEmpty(account.getText())) {
            return R.string.Login_Hint_Account;
        }
        boolean result = LogicUtil.accountNameLocalValidate(account);
        if (!result)
            return R.string.ACCOUNT_REGISTER_NAME_LOCAL_VALIDATE_FAILED;
        return 0;
    }

    /**
     * Same shape as the account check: the empty case first, then LogicUtil's format rule,
     * returning 0 only when both pass.
     */
    private int emailValidate(EditText myRegisterEmail) {
        if (TextUtils.isEmpty(myRegisterEmail.getText())) {
            return R.string.email_empty;
        }
        boolean result = LogicUtil.emailValidate(myRegisterEmail);
        if (!result)
            return R.string.ACCOUNT_REGISTER_EMAIL_LOCAL_VALIDATE_FAILED;
        return 0;
    }

    /**
     * Checks only that a code was entered. Its format is left to the server.
     */
    private int codeValidate(EditText accountRegisterCodes) {
        if (TextUtils.isEmpty(accountRegisterCodes.getText())) {
            return R.string.empty_code;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown, disposes pending requests and drops messages already queued, so
        // their results do not reach the destroyed view.
        if (timer != null) {
            timer.cancel();
        }
        // Disposing both handles means a reply that has not yet arrived will not post to the
        // Handler after destruction.
        SubscribeUtils.disposable(sendCodeDisposable, disposable);
        if (handler != null) {
            handler.removeMessages(MSG_COUNT_DOWN);
            handler.removeMessages(MSG_VERIFY_PHONE);
            handler.removeMessages(MSG_CAPTCHA_CODE);
            handler.removeMessages(MSG_REGISTER_CODE);
        }
        // Undoes the window setting applied in onCreate by switching the activity back to
        // adjustPan.
        UIUtils.setWindowManagerAdjustPan(getActivity());
    }
}
