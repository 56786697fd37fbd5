/*
 * Loads a URL from the fragment arguments into a WebView that a subclass supplies, and manages the
 * title view, the close button and back navigation around it. The arguments read in onCreate (URL,
 * fixed title, show-close flag) take effect only when the subclass later calls setWebView,
 * setTitleTextView and setRightView, so onCreate must run first. HandleWebChromeClient is given
 * mHandler on the main looper, whose VIEW_TITLE and CLOSE_WINDOW messages BaseHandler sends to
 * handleViewTitle and closeWindow. Back presses and the left button both go through goBack.
 */
package com.brivatia.sunlogin.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.HandleWebView;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.HandleWebChromeClient;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.WebViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.Map;

/**
 * Base fragment hosting a WebView with title and close button handling.
 */
public class BaseWebViewUI extends FragmentUI {
    /**
     * Argument keys read in onCreate. A missing WEB_VIEW_CLOSE makes getBoolean return false, so
     * the close button stays hidden.
     */
    public static final String WEB_VIEW_URL = "web_view_url";

    public static final String WEB_VIEW_TITLE = "web_view_title";
    public static final int VIEW_TITLE = 1;
    public static final int CLOSE_WINDOW = 5;
    public static final String WEB_VIEW_CLOSE = "web_view_close";

    private WebView mWebView;
    private String url;
    private boolean showCloseView;
    /**
     * Becomes false once a title view is supplied with a fixed title argument, after which page
     * titles no longer change the title.
     */
    private boolean isReceiverTitle = true;
    private TextView titleTextView;
    private Button rightButton;
    private Handler mHandler;
    private String titleMessage;
    /**
     * Time in milliseconds of the last back press that counted as a single press. It starts at 0,
     * so the first press always counts.
     */
    private long firstTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString(WEB_VIEW_URL);
            titleMessage = bundle.getString(WEB_VIEW_TITLE);
            showCloseView = bundle.getBoolean(WEB_VIEW_CLOSE);
        }
        mHandler = new BaseHandler(Looper.getMainLooper());

    }

    /**
     * Applies the settings, then loads the URL only when it is non-empty; without arguments the
     * WebView stays blank.
     */
    protected void setWebView(WebView mWebView) {
        this.mWebView = mWebView;
        loadSetting(mWebView);

        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }

    }


    /**
     * Same as setWebView(WebView), but also installs a HandleWebView client that is given the
     * loading image.
     */
    protected void setWebView(WebView mWebView, ImageView ivLoading) {
        this.mWebView = mWebView;
        loadSetting(mWebView, ivLoading);
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    private void loadUrl(String url) {
        if (null != mWebView) {
            // The extra headers from WebViewUtils are sent with the request, and the same URL and
            // headers are reported to SensorsData.
            Map<String, String> extraHeaders = WebViewUtils.getHeader();
            mWebView.loadUrl(url, extraHeaders);
            SensorsDataAutoTrackHelper.loadUrl2(mWebView, url, extraHeaders);
        }
    }

    protected class BaseHandler extends Handler {

        BaseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VIEW_TITLE:
                    if (msg.obj instanceof String) {
                        String title = (String) msg.obj;
                        handleViewTitle(title);
                    }
                    break;
                case CLOSE_WINDOW:
                    closeWindow();
                    break;
            }

        }
    }

    private void loadSetting(WebView mWebView, ImageView ivLoading) {
        // The base settings, including the chrome client, are applied before the web view client
        // is set.
        loadSetting(mWebView);
        if (null != mWebView) {
            mWebView.setWebViewClient(new HandleWebView(ivLoading));
        }

    }

    private void loadSetting(WebView mWebView) {

        if (null != mWebView) {
            StatisticUtil.showSupportWebView(mWebView);
            WebViewUtils.loadSetting(getActivity(), mWebView);
            mWebView.setWebChromeClient(new HandleWebChromeClient(mHandler));
            // Returning true consumes every long press, so the WebView's default long-press
            // handling never runs.
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

        }
    }

    /**
     * Example: with WEB_VIEW_TITLE "Help" in the arguments, the view shows "Help" and
     * isReceiverTitle becomes false, so titles the page reports are ignored. With no title
     * argument, the page titles are shown.
     */
    protected void setTitleTextView(TextView titleTextView) {
        isReceiverTitle = TextUtils.isEmpty(titleMessage);
        this.titleTextView = titleTextView;
        if (!TextUtils.isEmpty(titleMessage)) {
            this.titleTextView.setText(titleMessage);
        }
    }

    protected void setRightView(Button rightButton) {
        this.rightButton = rightButton;
        applyCloseView();
    }

    /**
     * Only a set flag changes the button. Otherwise its visibility and text are left as the layout
     * has them.
     */
    private void applyCloseView() {
        if (showCloseView) {
            if (null != rightButton) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(R.string.close);
            }
        }
    }


    protected void reload() {
        if (null != mWebView) {
            mWebView.reload();
        }
    }


    /**
     * Removes the WebView through WebViewUtils.removeCacheView before leaving the fragment. The
     * close button, goBack and CLOSE_WINDOW messages all end here.
     */
    protected void closeWindow() {
        WebViewUtils.removeCacheView(mWebView);
        backFragment();
    }

    @Override
    protected boolean onRightClick() {
        if (showCloseView) {
            closeWindow();
        }
        return true;
    }

    @Override
    protected boolean onLeftClick() {
        return onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        goBack();
        return true;
    }

    protected void goBack() {
        // Example: with firstTime 3000, a press at 5000 differs by 2000 > 1000, so it records 5000
        // and steps back in history, or closes if there is none. A second press at 5600 differs by
        // 600, so it closes even if history remains.
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 1000) {
            firstTime = secondTime;
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                closeWindow();
            }
        } else {
            closeWindow();
        }
    }

    protected void handleViewTitle(String title) {
        if (isReceiverTitle) {
            if (null != titleTextView) {
                titleTextView.setText(title);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Focus is cleared after the base teardown has run.
        if (null != mWebView) {
            mWebView.clearFocus();
        }
    }

}
