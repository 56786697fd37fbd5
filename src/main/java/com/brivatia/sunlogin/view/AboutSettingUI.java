package com.brivatia.sunlogin.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.dialog.SuggestAndScoreDialog;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.DateUtils;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class AboutSettingUI extends FragmentUI {
    private View mView;
    /**
     * Holds the configured website string. The website click handler re-reads it and may prepend a
     * scheme, so it is overwritten on each click rather than fixed at setup.
     */
    private String tempUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate only the first time; later calls reuse the cached view so initView and its
        // listeners are not applied twice.
        if (mView == null) {
            mView = inflater.inflate(R.layout.aboutsetting_ui, container, false);
            initView(mView);
        }
        return mView;
    }

    private void initView(View view) {
        TextView headerTextView = view.findViewById(R.id.g_headtitle_title_textview);
        headerTextView.setText(R.string.more_about);

        TextView versionTextView = view.findViewById(R.id.tv_about_version);
        String version = UIUtils.getAppVersionName(getActivity());
        // The version name from UIUtils is substituted into the VersionInfo3 format string.
        versionTextView.setText(getActivity().getString(R.string.VersionInfo3, version));

        TextView copyrightInfo = view.findViewById(R.id.copyright_info);
        copyrightInfo.setText(getString(R.string.VersionInfo2, DateUtils.getCurrentYear()));

        View ratingView = view.findViewById(R.id.rating_view);
        //评分按钮
        ratingView.setOnClickListener(v -> {
            new SuggestAndScoreDialog(getActivity()).show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        final View websiteView = view.findViewById(R.id.website_address);
        tempUrl = getString(R.string.about_url_show);
        // The row is hidden only when both conditions hold: the build is customizable, and
        // about_url_show equals the default host or is empty. For example, a customizable build
        // with an empty about_url_show gets GONE, while a standard build always shows the row.
        if (Customization.getInstance().isCustomizable() && ("www.remote-app.example".equals(tempUrl) || TextUtils.isEmpty(tempUrl))) {
            websiteView.setVisibility(View.GONE);
        } else {
            websiteView.setVisibility(View.VISIBLE);
        }
        //官网地址按钮
        websiteView.setOnClickListener(v -> {
            StatisticUtil.sendSensorEvent("菜单栏_关于向日葵", "关于向日葵_打开官网");
            if (Customization.getInstance().isCustomizable()) {
                tempUrl = getString(R.string.about_url_show);
                if ("www.remote-app.example".equals(tempUrl) || TextUtils.isEmpty(tempUrl)) {
                    websiteView.setVisibility(View.GONE);
                } else {
                    websiteView.setVisibility(View.VISIBLE);
                }
                if (!tempUrl.startsWith("http://") && !tempUrl.startsWith("https://")) {
                    tempUrl = "http://" + tempUrl;
                }
                UIUtils.redirectURL(tempUrl, getActivity());
            } else {
                UIUtils.redirectURL(getString(R.string.VersionInfo4), getActivity());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        View userPolicyView = view.findViewById(R.id.user_policy_view);
        View privacyView = view.findViewById(R.id.privacy_agreement);

        // Listeners are still attached to these rows below, but a GONE row cannot be tapped, so
        // they never fire in customized builds.
        if(Customization.getInstance().isCustomizable()) {
            ratingView.setVisibility(View.GONE);
            privacyView.setVisibility(View.GONE);
            userPolicyView.setVisibility(View.GONE);
        }

        //隐私政策按钮
        privacyView.setOnClickListener(v -> {
            if (NetWorkUtil.hasActiveNet(getActivity())) {
                if (ContextHolder.isSystemSignature()) {
                    UIUtils.redirectURL("http://links.example/ccIJZt", SunloginApplication.getApp());
                } else {
                    startFragment(PrivacyPolicyUI.class, null);
                }
                StatisticUtil.sendSensorEvent("菜单栏_关于向日葵", "关于向日葵_查看隐私政策");
            } else {
                showToast(R.string.set_network);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        //用户许可协议按钮
        userPolicyView.setOnClickListener(v -> {
            if (NetWorkUtil.hasActiveNet(getActivity())) {
                if (ContextHolder.isSystemSignature()) {
                    UIUtils.redirectURL("http://links.example/bqaqsq", SunloginApplication.getApp());
                } else {
                    startFragment(AgreementPolicyUI.class, null);
                }
                StatisticUtil.sendSensorEvent("菜单栏_关于向日葵", "关于向日葵_查看用户许可协议");
            } else {
                showToast(R.string.set_network);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
