/*
 * Splash screen that shows a version line with the current year and, after 2 seconds on the main
 * handler, replaces itself with the next screen. Customization can skip straight to login;
 * otherwise a first start goes to GuideUI, and later starts go to login unless KnoxUtils reports
 * SDK support, in which case both the admin and the license must be active or UnLoginTipsUI is
 * shown. Every jump passes true as the third startFragment argument.
 */
package com.brivatia.sunlogin.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.DateUtils;
import com.brivatia.sunlogin.util.KnoxUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;

/**
 * 启动界面
 */
public class SplashUI extends FragmentUI {
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated once; initView, and so the delayed jump, runs only on the first onCreateView.
        if (mView == null) {
            mView = View.inflate(getActivity(), R.layout.ui_splash, null);
            initView();
        }
        return mView;
    }

    private void initView() {
        mView.findViewById(R.id.awesun_info).setVisibility(View.GONE);
        TextView versionNameView = mView.findViewById(R.id.version_info);
        // VersionInfo2 is formatted with the year from DateUtils.
        versionNameView.setText(getString(R.string.VersionInfo2, DateUtils.getCurrentYear()));

        jumpUI();
    }

    private void jumpUI() {
        // The choice is made when the runnable runs 2000 ms later, so customization and stored
        // flags are read then, not when posted.
        getMainHandler().postDelayed(() -> {
            //如果定制为不需要启动页
            if (Customization.getInstance().isSkipSplash()) {
                jumpToLogin();
            } else {
                // 跳转引导页
                if (SPUtils.getBoolean("first_start", true, getActivity())) {
                    jumpToGuide();
                } else {
                    // Admin and license are queried only when both SDK checks pass.
                    if (KnoxUtils.isSupportSamsungSdk() && KnoxUtils.checkApiLevel()) {
                        boolean isAdminActive = KnoxUtils.isAdminActive(getApplication());
                        boolean isLicenseActiveLast = KnoxUtils.isLicenseActive(getApplication());
                        LogUtil.i("SunloginClient", "isAdminActive=" + isAdminActive + ", isLicenseActive=" + isLicenseActiveLast);
                        // Both must be true: an active admin with an inactive license still goes
                        // to UnLoginTipsUI.
                        if (isLicenseActiveLast && isAdminActive) {
                            jumpToLogin();
                        } else {
                            jumpToUnLogin();
                        }
                    } else {
                        jumpToLogin();
                    }
                }
            }
        }, 2000);
    }

    private void jumpToLogin() {
        Bundle pBundle = new Bundle();
        // Flag passed to LoginUIView in the bundle; UnLoginTipsUI sets the same key.
        pBundle.putBoolean("FIRST_START_LOGIN", true);
        startFragment(LoginUIView.class, pBundle, true);
    }

    private void jumpToUnLogin() {
        startFragment(UnLoginTipsUI.class, null, true);
    }

    private void jumpToGuide() {
        startFragment(GuideUI.class, null, true);
    }
}
