/*
 * Shared WebView helpers: a common settings routine that the two bridge overloads build on before
 * adding a JavaScript interface, a builder for a login URL that carries the redirect target, a
 * dialer prompt for tel links, teardown of a WebView, and a map of language and region headers.
 * Settings depend on the current network state and put the app's user agent in front of the
 * WebView's default one.
 */
package com.brivatia.sunlogin.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WebViewUtils {

    /**
     * Returns the redirect unchanged unless both account and password are given. Otherwise the
     * redirect is Base64 encoded, any line breaks from the encoder are stripped, and the result is
     * percent-encoded so it stays a single query value; the password is sent as its MD5 string,
     * the account as given.
     */
    public static String loginUrl(String redirect, String account, String password) {
        String returnUrl = redirect;
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            byte[] bytes = returnUrl.getBytes(StandardCharsets.UTF_8);
            String encodedRedirect = Base64.encodeToString(bytes, 0, bytes.length, 0);
            encodedRedirect = encodedRedirect.replaceAll("[\n\r]","");
            returnUrl = "https://login.vendor.example/login/client-login"
                    + "?account=" + account
                    + "&password=" + MD5.string2Md5(password)
                    + "&redirect=" + Uri.encode(encodedRedirect);
        }
        return returnUrl;
    }

    public static void loadSetting(Context context, WebView webView, BaseWebViewCallBack callBack){
        // Pages reach the callback under the name messageHandlers.
        loadSetting(context,webView,callBack,"messageHandlers");
    }

    /**
     * Applies the common settings first, then exposes the callback to page scripts under the given
     * name.
     */
    public static void loadSetting(Context context, WebView webView, BaseWebViewCallBack callBack, String interfaceName) {
        loadSetting(context,webView);
        webView.addJavascriptInterface(callBack, interfaceName);
    }

    public static void loadSetting(Context context, WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.getSettings().setLoadsImagesAutomatically(true);
        // With a network the cache follows normal HTTP rules; offline it serves cached pages even
        // if stale and only then tries the network.
        if (NetWorkUtil.hasActiveNet(context)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        String sspUserAgent = UIUtils.getUserAgent();
        String defaultUserAgent = webView.getSettings().getUserAgentString();
        // The default is read back from the settings, so each call on the same WebView puts the
        // app agent in front again; one call per WebView keeps a single copy.
        String userAgent =  sspUserAgent + " " + defaultUserAgent;
        webView.getSettings().setUserAgentString(userAgent);
        LogUtil.i("userAgent" , webView.getSettings().getUserAgentString());

        CookieManager.getInstance().setAcceptCookie(true);

    }

    public static void tel(String url, Context context) {
        CustomDialog dialog = new CustomDialog(context);
        // The tel: prefix is removed for display and added back when dialing, so both tel:123 and
        // 123 dial 123.
        if (url.startsWith("tel:")) {
            url = url.substring(4);
        }
        String finalUrl = url;
        dialog.setTitleText(context.getString(R.string.dialog_title_common));
        dialog.setMessageText(url);
        dialog.setPositiveButton(context.getString(R.string.call), (dialogInterface, which)->{
            // The call starts only if CALL_PHONE is already granted; the dialog does not ask for
            // it and shows a toast instead.
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                context.startActivity(new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + finalUrl)));
            } else {
                ToastUtils.showSingleToast(R.string.call_permission_fail);
            }
            // Reports the button click to the analytics auto-track helper, whether or not the call
            // started.
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface,which);
        });
        dialog.setNegativeButton(context.getString(R.string.Cancel));
        if(!dialog.isShowing()){
            dialog.show();
        }

    }

    /**
     * Detaches the view from its parent before destroy, then turns off JavaScript and clears
     * history and child views; any exception is caught and logged without detail, so the WebView
     * must not be used afterwards.
     */
    public static void removeCacheView(WebView webView) {
        if (webView != null) {
            try {
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                LogUtil.i("WebViewException", "Exception>>");
            }
        }
    }

    /**
     * A new map on each call, with values taken from LanguageUtils.
     */
    public static Map<String, String> getHeader(){
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language" , LanguageUtils.getLang());
        headers.put("Country-Region" , LanguageUtils.getCountry());
        return headers;
    }
}
