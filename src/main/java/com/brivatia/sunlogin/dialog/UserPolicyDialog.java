/*
 * Shows a non-cancelable consent dialog with agree and reject buttons and two policy links. The
 * dialog is built once in the constructor from an inflated layout and attached as content in
 * onCreate. Callers chain the setters to set button texts and store listeners. onClick reads those
 * fields at click time, so a listener set after the dialog is showing still applies to the next
 * click. Agree and reject report to the stored DialogInterface listener and then cancel the
 * dialog, while each link calls its own listener or opens a default address and leaves the dialog
 * open.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LanguageUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class UserPolicyDialog extends Dialog implements View.OnClickListener {

    private TextView policyTitle;
    private TextView private_policy;
    private TextView user_policy;

    private View mView;
    private Context mContext;
    private Button agree;
    private Button reject;
    /**
     * Stays null until a setPositiveButton overload is called. When it is null, onClick skips the
     * callback but still cancels the dialog.
     */
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;
    /**
     * When this is null, clicking the user-policy link falls back to opening a fixed address.
     */
    private OnPolicyClickListener mOnPolicyClickListener;
    private OnPrivateClickListener mOnPrivateClickListener;


    public UserPolicyDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        mContext = context;
        initView();
    }

    /**
     * Runs from the constructor, so every view field is set before any setter can run. The
     * setters' null checks only matter if the layout lacks one of these ids.
     */
    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.user_policy_dialog, null);
        policyTitle = mView.findViewById(R.id.policy_title);
        private_policy = mView.findViewById(R.id.oray_policy);
        user_policy = mView.findViewById(R.id.oray_user_policy);
        agree = mView.findViewById(R.id.agree);
        reject = mView.findViewById(R.id.reject);
        //判断是否为中文
        String lang = LanguageUtils.getLang();
        // Only the exact codes zh_TW and zh_CN count as Chinese. For example, zh_HK or en_US get
        // the wider non-Chinese margins.
        boolean isChinese = "zh_TW".equals(lang) || "zh_CN".equals(lang);
        updateTypeset(isChinese);

        private_policy.setOnClickListener(this);
        user_policy.setOnClickListener(this);
        agree.setOnClickListener(this);
        reject.setOnClickListener(this);
    }

    private void updateTypeset(boolean isChinese) {
        // Chinese text gets 29dp side margins and other languages get 35dp. The bottom gaps of 8dp
        // and 15dp don't depend on language.
        setMargin(user_policy, isChinese ? 29 : 35, 8);
        setMargin(private_policy, isChinese ? 29 : 35, 15);

    }

    /**
     * The cast requires the view's parent to be a LinearLayout, otherwise it throws
     * ClassCastException. The same dp value is converted to pixels for left and right, and the top
     * margin is forced to 0. The params are set back on the view so the change takes effect.
     */
    private void setMargin(View v, int padding, int bottom) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.setMargins(UIUtils.dp2px(padding, getContext()), 0, UIUtils.dp2px(padding, getContext()), UIUtils.dp2px(bottom, getContext()));
        v.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view was already inflated in the constructor, so it is only attached here.
        setContentView(mView);
        // The back key and outside touches won't close the dialog, so only the agree and reject
        // buttons end it.
        setCancelable(false);
        Window dialogWindow = getWindow();
        if (dialogWindow == null)
            return;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Stretches the window to full width and sizes its height to the content. This is skipped
        // when getWindow returns null.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    public UserPolicyDialog setPolicyTitle(CharSequence title) {
        if (policyTitle != null) {
            policyTitle.setText(title);
        }
        return this;
    }

    public UserPolicyDialog hideUserPolicy() {
        if (user_policy != null) {
            user_policy.setVisibility(View.GONE);
        }
        return this;
    }

    public UserPolicyDialog hidePrivacyPolicy() {
        if (private_policy != null) {
            private_policy.setVisibility(View.GONE);
        }
        return this;
    }

    public UserPolicyDialog setPositiveButton(CharSequence positiveText, DialogInterface.OnClickListener listener) {
        if (agree != null) {
            agree.setText(positiveText);
        }
        mPositiveListener = listener;
        return this;
    }
    /**
     * Keeps the button's text from the layout and only replaces the listener.
     */
    public UserPolicyDialog setPositiveButton(DialogInterface.OnClickListener listener) {
        mPositiveListener = listener;
        return this;
    }

    public UserPolicyDialog setNegativeButton(DialogInterface.OnClickListener listener) {
        mNegativeListener = listener;
        return this;
    }

    public UserPolicyDialog setNegativeButton(CharSequence negativeText, DialogInterface.OnClickListener listener) {
        if (reject != null) {
            reject.setText(negativeText);
        }
        mNegativeListener = listener;
        return this;
    }

    public UserPolicyDialog setPolicyClickListener(OnPolicyClickListener listener) {
        mOnPolicyClickListener = listener;
        return this;
    }


    public UserPolicyDialog setPrivateClickListener(OnPrivateClickListener listener) {
        mOnPrivateClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // A view id not matched here falls through with no action, but the click is still tracked
        // below.
        switch (v.getId()) {
            case R.id.agree:
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(this, BUTTON_POSITIVE);
                }
                // cancel runs after the callback, so the listener sees the dialog still showing.
                // Dialog.cancel also fires any OnCancelListener set on the dialog before
                // dismissing it.
                cancel();
                break;
            case R.id.reject:
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(this, BUTTON_NEGATIVE);
                }
                cancel();
                break;
            // The link clicks don't close the dialog, so the user can read a policy and come back
            // to decide.
            case R.id.oray_policy:
                if (mOnPrivateClickListener != null) {
                    mOnPrivateClickListener.onPrivatePolicyClick();
                } else {
                    UIUtils.redirectURL("http://url.vendor.example/ccIJZt", mContext);
                }
                break;
            case R.id.oray_user_policy:
                if (mOnPolicyClickListener != null) {
                    mOnPolicyClickListener.onOrayPolicyClick();
                } else {
                    UIUtils.redirectURL("http://url.vendor.example/bqaqsq", mContext);
                }
                break;
        }
        // Every click, including link clicks, is reported to the analytics auto-track helper after
        // the switch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface OnPolicyClickListener {
        void onOrayPolicyClick();
    }

    public interface OnPrivateClickListener {
        void onPrivatePolicyClick();
    }
}
