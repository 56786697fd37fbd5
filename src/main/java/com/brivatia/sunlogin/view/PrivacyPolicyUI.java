/*
 * Shows the privacy policy page in a WebView; because the view is kept in mView, it is inflated
 * and configured only once.
 */
package com.brivatia.sunlogin.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.HandleWebView;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.WebViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class PrivacyPolicyUI extends FragmentUI {
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.privacy_policy_ui, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        ImageView loading_iv = mView.findViewById(R.id.loading);
        WebView wv_help = mView.findViewById(R.id.wv_help);
        // Settings from WebViewUtils.loadSetting are applied before the clients are set and the
        // page is loaded.
        WebViewUtils.loadSetting(getActivity(), wv_help);
        // HandleWebView is given the loading ImageView from the same layout.
        wv_help.setWebViewClient(new HandleWebView(loading_iv));
        wv_help.setWebChromeClient(new WebChromeClient());
        wv_help.loadUrl("http://url.example/privacy");
        // The same address is passed to SensorsDataAutoTrackHelper.loadUrl2, so the analytics
        // helper sees the load made on the line above.
        SensorsDataAutoTrackHelper.loadUrl2(wv_help, "http://url.example/privacy");
    }
}
