/*
 * Popup that fills the parent with the policy agreement layout. Its text joins three strings and
 * makes the privacy-policy and user-policy parts tappable; a tap dismisses the popup and opens the
 * matching web page through the FragmentUI. The agree and cancel buttons forward to
 * UserPolicyListener, and only agree dismisses.
 */
package com.brivatia.sunlogin.popup;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.base.BaseWebViewUI;
import com.brivatia.sunlogin.base.BaseWebViewUIEx;
import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class UserPolicyPermissionDialog extends BasePopup implements View.OnClickListener {

    private Context mContext;
    private FragmentUI mFragmentUI;
    private UserPolicyListener userPolicyListener;

    public UserPolicyPermissionDialog(Context context, FragmentUI fragmentUI) {
        super(context, R.layout.user_policy_permission_dialog, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        // These are set after super returns, so they are still null while onInitView runs inside
        // the base constructor; the link spans read them only later, at click time.
        mContext = context;
        mFragmentUI = fragmentUI;
    }

    @Override
    protected void onInitView(View contentView) {
        super.onInitView(contentView);

        // Uses the base class context because mContext is not assigned yet at this point.
        Context context = getContext();
        contentView.findViewById(R.id.agree).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        TextView userPolicy = (TextView) contentView.findViewById(R.id.user_policy);
        String topText = context.getString(R.string.agree_policy);
        String privatePolicy = context.getString(R.string.oray_privacy_policy);
        String userPolicyStr = context.getString(R.string.oray_user_policy);
        String fullText = topText + privatePolicy + userPolicyStr;
        // Ranges come from indexOf on the joined text, which finds the first match. For example, a
        // 10-character prefix and a 6-character privacy string give a privacy range of [10,16),
        // with the user-policy range starting at 16.
        int mPrStartIndex = fullText.indexOf(privatePolicy);
        int mPrEndIndex = fullText.indexOf(privatePolicy) + privatePolicy.length();
        int mUserPolicyStartIndex = fullText.indexOf(userPolicyStr);
        int mUserPolicyEndIndex = fullText.indexOf(userPolicyStr) + userPolicyStr.length();
        ForegroundColorSpan topForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(fullText);
        // Greys only the prefix, from 0 up to the start of the privacy link.
        stringBuilder.setSpan(topForegroundColorSpan, 0, mPrStartIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // A tap dismisses the popup first, then opens the privacy page in BaseWebViewUIEx with the
        // close flag; with a null mFragmentUI it only dismisses.
        ClickableSpan mPrivatePolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mFragmentUI != null) {
                    Bundle b = new Bundle();
                    b.putString(BaseWebViewUI.WEB_VIEW_URL, "http://links.example/privacy");
                    b.putString(BaseWebViewUI.WEB_VIEW_TITLE, mContext.getString(R.string.oray_private_policy));
                    b.putBoolean(BaseWebViewUI.WEB_VIEW_CLOSE, true);
                    mFragmentUI.startFragment(BaseWebViewUIEx.class, b);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.g_link_textcolor));
                ds.setUnderlineText(false);
            }

        };
        stringBuilder.setSpan(mPrivatePolicySpan, mPrStartIndex, mPrEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Same as the privacy span, but opens the terms page under the register-policy title.
        ClickableSpan mUserPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mFragmentUI != null) {
                    Bundle b = new Bundle();
                    b.putString(BaseWebViewUI.WEB_VIEW_URL, "http://links.example/terms");
                    b.putString(BaseWebViewUI.WEB_VIEW_TITLE, mContext.getString(R.string.oray_register_policy));
                    b.putBoolean(BaseWebViewUI.WEB_VIEW_CLOSE, true);
                    mFragmentUI.startFragment(BaseWebViewUIEx.class, b);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.g_link_textcolor));
                ds.setUnderlineText(false);
            }

        };
        stringBuilder.setSpan(mUserPolicySpan, mUserPolicyStartIndex, mUserPolicyEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        userPolicy.setText(stringBuilder);
        // Without LinkMovementMethod, the TextView would not deliver taps to the ClickableSpans.
        userPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnUserPolicyListener(UserPolicyListener listener) {
        userPolicyListener = listener;
    }

    @Override
    public void show(View token) {
        // Overrides the base show without storing the anchor, so getToken stays null.
        setAnimationStyle(R.style.anim_popup_dir);
        showAtLocation(token, Gravity.END |Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel only notifies and leaves the popup open, while agree notifies and then dismisses.
        if (id == R.id.cancel) {
            if (userPolicyListener != null) {
                userPolicyListener.onCancelPolicy();
            }
        } else if (id == R.id.agree) {
            if (userPolicyListener != null) {
                userPolicyListener.onAgreePolicy();
            }
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Callbacks for the two buttons; both are optional because onClick checks for a null listener.
     */
    public interface UserPolicyListener {
        void onCancelPolicy();
        void onAgreePolicy();
    }
}
