/*
 * Pre-login tips screen whose text and main button depend on the device: one branch when KnoxUtils
 * reports SDK support and API level, one when ManufacturerUtils.isSamsung is true, and a default.
 * The button's tag records the branch: 1 opens SamsungUnRootUI, 0 opens the login screen. After
 * the text is set, the "learn more" and "learn detail" substrings are turned into bold,
 * underline-free clickable links that open a web page.
 */
package com.brivatia.sunlogin.view;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.KnoxUtils;
import com.brivatia.sunlogin.util.ManufacturerUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class UnLoginTipsUI extends FragmentUI {
    private static final String TAG = UnLoginTipsUI.class.getSimpleName();
    private View mView;
    private TextView tvTipsInfo;
    private TextView tvTip3;
    private Button buttonLogin;
    /**
     * Bundle key both jumps set to true for the next screen.
     */
    public static final String IS_SHOW_LEFT_BUTTON="show_left_button";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            // Inflated once and reused, so initView and its listeners are set up only once.
            mView = inflater.inflate(R.layout.unlogin_tips, container, false);
            initView();
        }
        return mView;
    }

    @Override
    protected void setStatusBar(View topView) {
        setLightMode();
    }

    private void initView() {
        TextView tvWelcomeSunlogin = mView.findViewById(R.id.tv_welcome_sunlogin);
        TextView tvTips1 = mView.findViewById(R.id.tv_unlogin_tips1);
        tvTipsInfo = mView.findViewById(R.id.tv_unlogin_tips11);
        tvTip3 = mView.findViewById(R.id.tv_tip3);
        buttonLogin = mView.findViewById(R.id.btn_to_login);
        View tvSamsung = mView.findViewById(R.id.tv_unlogin_tip_samsung);
        tvWelcomeSunlogin.setText(getString(R.string.welcome_use_sunlogin,getString(R.string.sunlogin_app_name)));

        View skip = mView.findViewById(R.id.skip);

        // Only this branch shows the skip link, which goes straight to login.
        if (KnoxUtils.isSupportSamsungSdk() && KnoxUtils.checkApiLevel()) {
            tvSamsung.setVisibility(View.GONE);
            skip.setVisibility(View.VISIBLE);
            skip.setOnClickListener(view -> {
                jumpToLogin();
                StatisticUtil.sendSensorEvent("免root操作", "跳过免root操作");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
            // The system release string is inserted into the tip text.
            tvTips1.setText(getString(R.string.unlogin_samsung_tips1, Build.VERSION.RELEASE));
            tvTipsInfo.setText(R.string.unlogin_samsung_tips11);
            // The tag must be an Integer because initListener unboxes it with an int cast; each
            // branch sets one, so it is never null on click.
            buttonLogin.setTag(1);
            buttonLogin.setText(R.string.unlogin_samsung_btn_ok);
        } else if (ManufacturerUtils.isSamsung()) {
            tvTips1.setText(getString(R.string.unlogin_samsung_tips1, Build.VERSION.RELEASE));
            // This branch shows the extra tip view but keeps tag 0, so the button leads to login.
            tvSamsung.setVisibility(View.VISIBLE);
            tvTipsInfo.setText(R.string.unlogin_tips11);
            buttonLogin.setTag(0);
            buttonLogin.setText(R.string.unlogin_btn_ok);

        } else {
            tvSamsung.setVisibility(View.GONE);
            tvTips1.setText(R.string.unlogin_tips1);
            tvTipsInfo.setText(R.string.unlogin_tips11);
            buttonLogin.setTag(0);
            buttonLogin.setText(R.string.unlogin_normal_btn_ok);
        }
        // Shown in every branch.
        mView.findViewById(R.id.contract_us).setVisibility(View.VISIBLE);
        // Must run after the branch above, because setLearnMoreIntent reads tvTipsInfo's current
        // text.
        setLearnMoreIntent();
        setLearnDetailIntent();
        initListener();
    }

    private void setLearnMoreIntent() {

        String tvTipsInfoString = tvTipsInfo.getText().toString();

        // An empty text has nothing to link, so the view is left as set.
        if (TextUtils.isEmpty(tvTipsInfoString)) {
            return;
        }

        String learnStr = getString(R.string.str_learn_more);
        int start = tvTipsInfoString.indexOf(learnStr);
        // end is computed before the check; when the phrase is missing start is -1 and the method
        // returns before using it.
        int end = start + learnStr.length();
        if (start < 0) {
            return;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(tvTipsInfoString);
        // The span covers only the phrase: if it had 10 characters at index 25, it would span 25
        // to 35.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                UIUtils.redirectURL("http://link.example/learn-more", getActivity());
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
                ds.setColor(getActivity().getResources().getColor(R.color.g_link_textcolor));
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTipsInfo.setText(ssb);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tvTipsInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setLearnDetailIntent() {
        // Builds from the string resource, not from tvTip3's current text; if the phrase is not
        // found, tvTip3 keeps its layout text.
        String tipsString = getString(R.string.unlogin_tips3);
        String learnStr = getString(R.string.str_learn_detail);
        int start = tipsString.indexOf(learnStr);
        int end = start + learnStr.length();
        if (start < 0) {
            return;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(tipsString);
        // Shrinks the link text to 87.5 percent, so 16sp text draws at 14sp.
        ssb.setSpan(new RelativeSizeSpan(0.875f), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                UIUtils.redirectURL("http://link.example/learn-detail", getActivity());
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
                ds.setColor(getActivity().getResources().getColor(R.color.g_link_textcolor));
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTip3.setText(ssb);
        tvTip3.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void initListener() {
        buttonLogin.setOnClickListener(v ->
        {
            int tag = (int) v.getTag();
            // Tag 1 comes only from the SDK-supported branch; every other tag goes to login.
            if (tag == 1) {
                jumpToSamsungUnRootUI();
            } else {
                jumpToLogin();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void jumpToSamsungUnRootUI() {
        Bundle bundle = new Bundle();
        // Same flags as jumpToLogin, passed to SamsungUnRootUI instead.
        bundle.putBoolean(IS_SHOW_LEFT_BUTTON,true);
        bundle.putBoolean("FIRST_START_LOGIN", true);
        startFragment(SamsungUnRootUI.class,bundle);
        StatisticUtil.sendSensorEvent("免root操作", "执行免root操作");
    }

    private void jumpToLogin() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_SHOW_LEFT_BUTTON,true);
        bundle.putBoolean("FIRST_START_LOGIN", true);
        // Unlike SplashUI, this call passes no third argument to startFragment.
        startFragment(LoginUIView.class,bundle);
    }
}
