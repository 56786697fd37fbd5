/*
 * Supplies the layout for BaseWebViewUI. It inflates ui_base_webview and finds the title text
 * view, right button, loading image and WebView. It then hands them to the base setters in that
 * order, so the title and close button are set up before the URL loads.
 */
package com.brivatia.sunlogin.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;

public class BaseWebViewUIEx extends BaseWebViewUI {
    private WebView mWebView;
    private ImageView ivLoading;
    protected View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView and returned on later calls, so initView and the URL
        // load run only once per fragment instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.ui_base_webview, container,false);
            initView();
        }

        return mView;
    }

    protected void initView() {
        TextView titleTextView = (TextView) mView.findViewById(R.id.g_headtitle_title_textview);
        Button rightButton = (Button) mView.findViewById(R.id.g_headtitle_right_button);
        ivLoading = (ImageView) mView.findViewById(R.id.loading);
        mWebView = (WebView) mView.findViewById(R.id.webView);
        setTitleTextView(titleTextView);
        setRightView(rightButton);
        setWebView();
    }

    private void setWebView() {
        setWebView(mWebView, ivLoading);
    }

}
