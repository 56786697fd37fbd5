/*
 * Turns WebView chrome callbacks into Handler messages so that the page's own handler reacts to
 * them on its thread; nothing is handled here.
 */
package com.brivatia.sunlogin.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brivatia.sunlogin.bean.UploadFileParams;

/**
 * Hands page events to the page's handler: the title (1), the file chooser (3, with
 * UploadFileParams) and window.close() (5), as base/BaseWebView handles them.
 */
public class HandleWebChromeClient extends WebChromeClient {
    private static final int VIEW_TITLE = 1;
    private static final int MSG_OPEN_MULT_GRALLY = 3;
    private static final int CLOSE_WINDOW = 5;

    private final Handler mHandler;

    public HandleWebChromeClient(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The title travels as the message obj.
        Message.obtain(mHandler, VIEW_TITLE, title).sendToTarget();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        Message.obtain(mHandler, MSG_OPEN_MULT_GRALLY,
                new UploadFileParams(filePathCallback, fileChooserParams)).sendToTarget();
        // Returning true claims the chooser. The handler side must then call filePathCallback,
        // with null to cancel, before the WebView can open another chooser.
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        // An empty message, because only the code matters.
        mHandler.sendEmptyMessage(CLOSE_WINDOW);
    }
}
