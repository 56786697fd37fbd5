/*
 * Shows a non-cancelable dialog telling the user that the user agreement, the privacy policy or
 * both were updated, with the date of each change. Views are found and margins set in the
 * constructor. show(UserPolicy) then picks the title and the lines to hide from the policy's two
 * update flags, and it shows the dialog only when at least one flag is set. Agree and reject call
 * the stored listener and then cancel the dialog. Each policy link calls its listener, or opens a
 * default address when none is set, and leaves the dialog open.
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

import com.brivatia.sunlogin.bean.UserPolicy;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LanguageUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class UserPolicyUpdateDialog extends Dialog implements View.OnClickListener {
    
    private TextView policyTitle;
    private TextView private_policy;
    private TextView user_policy;
    private TextView privacy_update;
    private TextView agreement_update;
    
    private View mView;
    private Context mContext;
    private Button agree;
    private Button reject;
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;
    private OnPolicyClickListener mOnPolicyClickListener;
    private OnPrivateClickListener mOnPrivateClickListener;
    
    public UserPolicyUpdateDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        mContext = context;
        initView();
    }
    
    /**
     * Runs from the constructor. The two update lines get no click listener; only the two policy
     * links and the two buttons report to onClick.
     */
    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.user_update_policy_dialog, null);
        policyTitle = mView.findViewById(R.id.policy_title);
        privacy_update = mView.findViewById(R.id.privacy_update);
        agreement_update = mView.findViewById(R.id.agreement_update);
        user_policy = mView.findViewById(R.id.oray_user_policy);
        private_policy = mView.findViewById(R.id.oray_policy);
        agree = mView.findViewById(R.id.agree);
        reject = mView.findViewById(R.id.reject);
        updateTypeset(LanguageUtils.isChinese());
        private_policy.setOnClickListener(this);
        user_policy.setOnClickListener(this);
        agree.setOnClickListener(this);
        reject.setOnClickListener(this);
    }
    
    private void updateTypeset(boolean isChinese) {
        // Chinese layouts get 24dp side margins and others get 30dp, applied alike to the two
        // update lines and the two links.
        setMargin(agreement_update, isChinese ? 24 : 30, 0);
        setMargin(privacy_update, isChinese ? 24 : 30, 0);
        // The update lines have no bottom gap, while the user-policy and privacy links keep 8dp
        // and 15dp.
        setMargin(user_policy, isChinese ? 24 : 30, 8);
        setMargin(private_policy, isChinese ? 24 : 30, 15);
    }
    
    /**
     * The cast requires each view's parent to be a LinearLayout, otherwise it throws
     * ClassCastException. Left and right get the same converted width, and the top margin is
     * forced to 0.
     */
    private void setMargin(View v, int padding, int bottom) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.setMargins(UIUtils.dp2px(padding, getContext()), 0, UIUtils.dp2px(padding, getContext())
                , UIUtils.dp2px(bottom, getContext()));
        v.setLayoutParams(params);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        // The back key and outside touches won't close the dialog; only agree or reject end it.
        setCancelable(false);
        Window dialogWindow = getWindow();
        if (dialogWindow == null)
            return;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }
    
    /**
     * A null policy, or one with neither flag set, does nothing, so the dialog stays hidden. Each
     * branch hides the views of the policy that didn't change. Views here are only ever set to
     * GONE, so a second call on the same instance keeps anything hidden by an earlier call.
     */
    private void updateUserPolicyInfo(UserPolicy policy) {
        if (policy != null) {
            // Both documents changed, so the general title and both dated lines are used and
            // nothing is hidden.
            if (policy.isUpdatePrivate() && policy.isUpdateAgreement()) {
                policyTitle.setText(mContext.getString(R.string.user_policy_title));
                // Each update line is the document's name string followed by the update-time
                // string filled with the formatted date.
                agreement_update.setText(mContext.getString(R.string.oray_user_policy) + mContext.getString(R.string.oray_private_update_time, formatData(policy.getAgreeUpdateTime())));
                privacy_update.setText(mContext.getString(R.string.oray_privacy_policy) + mContext.getString(R.string.oray_private_update_time, formatData(policy.getPrivateUpdateTime())));
                show();
            } else if (policy.isUpdateAgreement()) {
                policyTitle.setText(mContext.getString(R.string.oray_register_policy));
                agreement_update.setText(mContext.getString(R.string.oray_user_policy) + mContext.getString(R.string.oray_private_update_time, formatData(policy.getAgreeUpdateTime())));
                private_policy.setVisibility(View.GONE);
                privacy_update.setVisibility(View.GONE);
                show();
            } else if (policy.isUpdatePrivate()) {
                policyTitle.setText(mContext.getString(R.string.oray_private_policy));
                privacy_update.setText(mContext.getString(R.string.oray_privacy_policy) + mContext.getString(R.string.oray_private_update_time, formatData(policy.getPrivateUpdateTime())));
                agreement_update.setVisibility(View.GONE);
                user_policy.setVisibility(View.GONE);
                show();
            }
        }
    }
    
    /**
     * Treats the input as seconds since the epoch. Zero or a negative value falls back to the
     * current time, so today's date is shown. For example, 90 seconds becomes 90000 milliseconds
     * before formatting.
     */
    private String formatData(long time) {
        long seconds = time > 0 ? time : System.currentTimeMillis() / 1000;
        return getFormatData(seconds * 1000);
    }
    
    /**
     * A new SimpleDateFormat is created on each call, using the yyyy/MM/dd pattern, the default
     * locale and the default time zone. The long is passed to DateFormat.format(Object), which
     * reads a Number as milliseconds.
     */
    private static String getFormatData(long milliseconds) {
        // 创建SimpleDateFormat对象
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
  
        // 使用SimpleDateFormat对象将时间戳转换为日期字符串
        return sdf.format(milliseconds);
    }
    
    /**
     * This is the entry point that fills the texts before showing. Calling the inherited show()
     * directly would display the layout without the title, dates or hidden lines set here.
     */
    public void show(UserPolicy policy) {
        updateUserPolicyInfo(policy);
    }
    
    public UserPolicyUpdateDialog setPositiveButton(CharSequence positiveText, DialogInterface.OnClickListener listener) {
        if (agree != null) {
            agree.setText(positiveText);
        }
        mPositiveListener = listener;
        return this;
    }
    
    public UserPolicyUpdateDialog setPositiveButton(DialogInterface.OnClickListener listener) {
        mPositiveListener = listener;
        return this;
    }
    
    public UserPolicyUpdateDialog setNegativeButton(DialogInterface.OnClickListener listener) {
        mNegativeListener = listener;
        return this;
    }
    
    public UserPolicyUpdateDialog setNegativeButton(CharSequence negativeText, DialogInterface.OnClickListener listener) {
        if (reject != null) {
            reject.setText(negativeText);
        }
        mNegativeListener = listener;
        return this;
    }
    
    public UserPolicyUpdateDialog setPolicyClickListener(OnPolicyClickListener listener) {
        mOnPolicyClickListener = listener;
        return this;
    }
    
    
    public UserPolicyUpdateDialog setPrivateClickListener(OnPrivateClickListener listener) {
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
                // Dialog.cancel also fires any OnCancelListener set on the dialog.
                cancel();
                break;
            case R.id.reject:
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(this, BUTTON_NEGATIVE);
                }
                cancel();
                break;
            // The link clicks leave the dialog open, so the user can read a document and return to
            // decide.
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
        // Every click, including link clicks, is reported to the analytics auto-track helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    
    public interface OnPolicyClickListener {
        void onOrayPolicyClick();
    }
    
    public interface OnPrivateClickListener {
        void onPrivatePolicyClick();
    }
}
