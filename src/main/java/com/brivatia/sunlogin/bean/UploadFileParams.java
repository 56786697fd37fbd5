/*
 * Carries a WebView file chooser callback together with its request to where the files are picked.
 * WebView expects the callback to be invoked once, with null to cancel; otherwise later chooser
 * requests stop working.
 */
package com.brivatia.sunlogin.bean;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * A web page's file chooser request: where to deliver the picked files and what it asks for.
 */
public class UploadFileParams {
    private final ValueCallback<Uri[]> filePathCallback;
    private final WebChromeClient.FileChooserParams fileChooserParams;

    public UploadFileParams(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        this.fileChooserParams = fileChooserParams;
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    public WebChromeClient.FileChooserParams getFileChooserParams() {
        return fileChooserParams;
    }
}
