/*
 * Shows the user license page in a WebView. The WebView is configured by WebViewUtils, and
 * HandleWebView receives the loading image. The view is inflated once and cached, so the page is
 * loaded only when the view is first created.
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

public class AgreementPolicyUI extends FragmentUI {
    private View mView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing mView avoids reloading the page each time the fragment's view is recreated.
        if (mView == null) {
            mView = inflater.inflate(R.layout.agreement_policy_ui, container, false);
            initView();
        }
        return mView;
    }
    private void initView() {
        // 设置页面
        final ImageView loadingImageView = mView.findViewById(R.id.loading);
        WebView webView = mView.findViewById(R.id.wv_help);
        WebViewUtils.loadSetting(getActivity(), webView);
        webView.setWebViewClient(new HandleWebView(loadingImageView));
        webView.setWebChromeClient(new WebChromeClient());
        // This is the same address the about screen opens directly in system-signed builds. The
        // tracking call comes after loadUrl so it reports the same URL.
        String url = "http://links.example/bqaqsq";
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }
}
