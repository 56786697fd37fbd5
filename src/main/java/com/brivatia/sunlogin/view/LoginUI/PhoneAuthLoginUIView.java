/*
 * Runs the screen for logging in with a phone number and a one-time code. The code can be sent by
 * SMS or by voice call. The get-code button checks the network and the number locally, then starts
 * a 60-second countdown that keeps it disabled and requests a code. The login button posts a JSON
 * credential, extracts access_token and passes it to the base class's loginWithToken. isSms picks
 * the medium for both the send request and the login body. changeTips is set when a code is
 * requested and cleared on typing in the code field; if it is still set when the countdown ends, a
 * dialog offers to switch to voice.
 */
package com.brivatia.sunlogin.view.LoginUI;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivatia.sunlogin.base.BaseLoginWithToken;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.throwable.RxThrowable;
import com.brivatia.sunlogin.util.JSONUtils;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SubscribeUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.widget.TextWatcherAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 手机验证码登录
 */
public class PhoneAuthLoginUIView extends BaseLoginWithToken {

    private static final String TAG = PhoneAuthLoginUIView.class.getSimpleName();
    private View mView;
    private EditText phoneNumber;
    private EditText phoneCode;
    private TextView getCodeButton;
    private Button loginView;
    /**
     * Created once in initCountDownTimer and reused: each send calls start, and each failure or
     * destroy calls cancel.
     */
    private CountDownTimer countDownTimer;
    /**
     * True for SMS and false once the user accepts the voice switch. It never returns to true on
     * this screen instance.
     */
    private boolean isSms;
    private Disposable sendCodeDisposable, loginDisposable;
    private CustomDialog customDialog;
    /**
     * Tells onFinish that a code was requested but nothing has been typed since, so the voice
     * prompt is worth showing.
     */
    private boolean changeTips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once and returns the cached view on later calls, so listeners and the
        // timer are set up only once.
        if (mView == null) {
            mView = inflater.inflate(R.layout.phone_auth_login_ui, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        isSms = true;
        mView.findViewById(R.id.g_headtitle_right_button).setVisibility(View.GONE);
        TextView title = mView.findViewById(R.id.g_headtitle_title_textview);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.login_phone_title);

        phoneNumber = mView.findViewById(R.id.phone_number);
        phoneCode = mView.findViewById(R.id.phone_code);

        getCodeButton = mView.findViewById(R.id.button_get_captha);
        getCodeButton.setOnClickListener(v -> {
            if (NetWorkUtil.hasActiveNet(getActivity())) {
                // A result of 0 means the number passed the check; any other value is a string
                // resource handed straight to showToast.
                int result = UIUtils.phoneNumberLocalValidate(phoneNumber);
                if (result == 0) {
                    sendCode(phoneNumber.getText().toString());
                } else {
                    showToast(result);
                }
            } else {
                showToast(R.string.accountlogon_network_noconnect);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        loginView = mView.findViewById(R.id.login);
        loginView.setOnClickListener(v -> {
            if (NetWorkUtil.hasActiveNet(getActivity())) {
                int result = UIUtils.phoneNumberLocalValidate(phoneNumber);
                if (result == 0) {
                    // Only emptiness is checked here; whether the code is correct is left to the
                    // server.
                    if (!TextUtils.isEmpty(phoneCode.getText())) {
                        loginPhoneNumber(phoneNumber.getText().toString(), phoneCode.getText().toString());
                    } else {
                        showToast(R.string.empty_code);
                    }
                } else {
                    showToast(result);
                }
            } else {
                showToast(R.string.accountlogon_network_noconnect);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        phoneNumber.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                applyLoginStatus();
            }
        });

        phoneCode.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                applyLoginStatus();
                // Any edit to the code field counts as the code having arrived, which suppresses
                // the voice prompt when the countdown ends.
                changeTips = false;
            }
        });

        mView.findViewById(R.id.login_account).setOnClickListener(v -> {
            onBackPressed();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        mView.findViewById(R.id.login_qrcode).setOnClickListener(v -> {
            startFragment(ScanLoginUIView.class, null, ANIMATION_OVERLAP_IN_BOTTOM);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Must run before any get-code click, because startCountDown and stopCountDown use
        // countDownTimer without a null check.
        initCountDownTimer();
    }

    private void sendCode(String phoneNumber) {
        // The countdown starts before the request, so the button is disabled at once and cannot
        // fire a second send while one is pending.
        startCountDown();
        changeTips = true;
        sendCodeDisposable = RequestServiceUtils.sendPhoneVerifyCode(phoneNumber, isSms)
                .map(s -> JSONUtils.parseJsonInt(s, "code"))
                .compose(SubscribeUtils.switchSchedulers())
                .subscribe(code -> {
                    // A code of 0 shows a sent message for the current medium. A code of 6001
                    // leaves the countdown running and shows nothing. Any other code cancels the
                    // countdown and shows the message UIUtils.getSendCodeRes maps it to.
                    if (code == 0) {
                        showToast(isSms ? R.string.code_send : R.string.send_voice_captcha);
                    } else if (code != 6001) {
                        stopCountDown();
                        showToast(UIUtils.getSendCodeRes(code));
                    }
                }, throwable -> {
                    stopCountDown();
                    showToast(R.string.code_send_fail);
                });
    }

    private void loginPhoneNumber(String phoneNumberText, String code) {
        showLoadingDialog();
        // An empty or missing access_token becomes an RxThrowable with HTTP_FORBIDDEN, so it
        // reaches the same error handler as a server rejection.
        loginDisposable = RequestServiceUtils.loginAccount(generationPhoneNumberLogin(phoneNumberText, code))
                .map(s -> JSONUtils.parseJsonString(s, "access_token"))
                .flatMap(s -> !TextUtils.isEmpty(s) ? Flowable.just(s) :
                        Flowable.error(new RxThrowable(HttpURLConnection.HTTP_FORBIDDEN, TAG)))
                .compose(SubscribeUtils.switchSchedulers())
                .subscribe(token -> loginWithToken(token), throwable -> {
                    // On success the loading dialog is not dismissed here; only the error path
                    // closes it.
                    dismissLoadingDialog();
                    if (throwable instanceof RxThrowable) {
                        int errorCode = ((RxThrowable) throwable).getErrorCode();
                        String errorMsg = ((RxThrowable) throwable).getErrorMsg();
                        // A 202 error code opens the phone registration screen, passing on the
                        // number and the code already entered.
                        if (errorCode == HttpURLConnection.HTTP_ACCEPTED) {
                            jumpPhoneRegisterView(phoneNumberText, code, true);
                        } else if (errorCode == 429) {
                            showToast(R.string.login_failed_error_frequent);
                        } else if (errorCode == HttpURLConnection.HTTP_FORBIDDEN) {
                            // For a 403, the error body is parsed as JSON. Only the error value
                            // user/invalid_account shows the account-cancelled message, formatted
                            // with the number; anything else shows login_fail.
                            if ("user/invalid_account".equals(JSONUtils.parseJsonString(errorMsg, "error"))) {
                                showToast(getString(R.string.log_off_account, phoneNumberText));
                            } else {
                                showToast(R.string.login_fail);
                            }
                        } else {
                            showToast(R.string.login_fail);
                        }
                    } else {
                        showToast(R.string.login_fail);
                    }

                });
    }

    /**
     * Builds, for example, {"type":"securecode","account":"123","code":"4567","medium":"sms"}. The
     * medium follows isSms at the moment of login.
     */
    private String generationPhoneNumberLogin(String phoneNumber, String code) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "securecode");
        map.put("account", phoneNumber);
        map.put("code", code);
        map.put("medium", isSms ? "sms" : "voice");
        return JSONUtils.generationJSON(map);
    }

    private void initCountDownTimer() {
        // Counts 60 000 ms in 1 000 ms ticks. Integer division turns millisUntilFinished of 59 400
        // into 59, which is shown with the seconds suffix appended.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setEnabled(false);
                getCodeButton.setTextColor(getActivity().getResources().getColor(R.color.getCaptch_unclickable));
                String text = millisUntilFinished / 1000 + getString(R.string.forget_password_time);
                getCodeButton.setText(text);
            }

            @Override
            public void onFinish() {
                // The prompt appears only while still on SMS and with nothing typed since the
                // send. After a switch to voice it never appears again.
                if (changeTips && isSms) {
                    showChangeTipsDialog();
                }
                countDownFinish();
            }
        };
    }

    private void showChangeTipsDialog() {
        // The dialog is built once; its texts and positive action are set again on each show.
        if (customDialog == null) {
            customDialog = new CustomDialog(getActivity());
        }
        customDialog.setTitleText(getString(R.string.change_voice_title));
        customDialog.setMessageText(getString(R.string.change_voice_message));
        customDialog.setOKText(getString(R.string.switch_voice));
        customDialog.setPositiveButton(getString(R.string.switch_voice), (dialog, which) -> {
            // This only changes the medium and relabels the button. A new code is sent only when
            // the user taps get-code again.
            isSms = false;
            updateCaptcha();
            showToast(R.string.switch_voice_success);
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        customDialog.show();
    }

    private void applyLoginStatus() {
        // Login becomes clickable once both fields are non-empty, with white text; otherwise it is
        // disabled with grey text.
        boolean enable = !TextUtils.isEmpty(phoneNumber.getText()) && !TextUtils.isEmpty(phoneCode.getText());
        loginView.setEnabled(enable);
        loginView.setTextColor(getActivity().getResources().getColor(enable ? R.color.white : R.color.g_color_bb));
    }

    @Override
    protected boolean onLeftClick() {
        return onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        backFragment(ANIMATION_OVERLAP_OUT_BOTTOM);
        // Returning true marks the back event as handled after sliding this screen out.
        return true;
    }

    private void startCountDown() {
        countDownTimer.start();
    }

    /**
     * cancel does not trigger onFinish, so countDownFinish is called directly to re-enable the
     * button. No voice prompt appears on this path.
     */
    private void stopCountDown() {
        countDownTimer.cancel();
        countDownFinish();
    }

    private void countDownFinish() {
        getCodeButton.setEnabled(true);
        getCodeButton.setTextColor(getActivity().getResources().getColor(R.color.getCaptch_clickable));
        updateCaptcha();
    }

    private void updateCaptcha() {
        // Shows the send label for the current medium, so it reads as voice after a switch.
        getCodeButton.setText(isSms ? R.string.get_captcha : R.string.get_voice_code);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftInput();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticks that would update the button after destroy, then disposes both requests so
        // their callbacks cannot run against this screen.
        stopCountDown();
        SubscribeUtils.disposable(sendCodeDisposable, loginDisposable);
    }
}
