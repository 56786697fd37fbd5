/*
 * Shows a help page in a WebView under a titled header whose right button is hidden. The view is
 * inflated once and cached. initView configures the WebView through WebViewUtils, attaches a
 * HandleWebView client that is given the loading image, and loads a fixed help address.
 */
package com.brivatia.sunlogin.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.HandleWebView;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.WebViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class HelpFragment extends FragmentUI{
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the view is cached, the settings and the page load run only on the first call.
        if (null == mView){
            mView = inflater.inflate(R.layout.fragment_help, container,false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView textView = mView.findViewById(R.id.g_headtitle_title_textview);
        textView.setText(R.string.help);
        mView.findViewById(R.id.g_headtitle_right_button).setVisibility(View.INVISIBLE);
        ImageView loading = mView.findViewById(R.id.loading);
        WebView webView = mView.findViewById(R.id.wv_help);
        WebViewUtils.loadSetting(getActivity(), webView);
        // The client is constructed with the loading image view, which is its only argument here.
        webView.setWebViewClient(new HandleWebView(loading));
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("http://help.example/guide");
        // Reports the same address to the analytics helper right after the load is started.
        SensorsDataAutoTrackHelper.loadUrl2(webView, "http://help.example/guide");
    }
}
