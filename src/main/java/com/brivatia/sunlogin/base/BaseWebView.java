/*
 * Receives messages from web content on the main looper and acts on them: page titles,
 * file-chooser requests, phone numbers and window close. A file request stores the page's
 * ValueCallback in uploadMsg or mUploadMultMessage and launches a chooser activity with request
 * code 9 or 10. onActivityResult then answers that callback with the chosen Uri or Uris and clears
 * it, so each callback is answered once. Title and close messages go to handleViewTitle and
 * closeWindow, which are empty hooks here for subclasses to override.
 */
package com.brivatia.sunlogin.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.UploadFileParams;
import com.brivatia.sunlogin.util.WebViewUtils;

/**
 * Base fragment for web pages: file chooser uploads and handler messages.
 */
public class BaseWebView extends FragmentUI {
    /**
     * Values of Message.what that WebViewHandler recognizes; any other value is ignored.
     */
    public static final int MSG_OPEN_GRALLY = 2;
    public static final int MSG_OPEN_MULT_GRALLY = 3;
    public static final int TEL_NUMBER = 4;
    public static final int VIEW_TITLE = 1;
    public static final int CLOSE_WINDOW = 5;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to pick which
     * stored callback gets the result.
     */
    private static final int FILECHOOSER_RESULTCODE = 9;
    private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 10;


    protected Handler mHandler;

    /**
     * 上传图片到h5
     */
    private ValueCallback<Uri> uploadMsg;
    private ValueCallback<Uri[]> mUploadMultMessage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is bound to the main looper, so messages sent from other threads are handled
        // on the UI thread.
        mHandler = new WebViewHandler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Normal file upload through the system file chooser
     */
    private void uploadGallery() {
        // Accepts any MIME type but only openable content, wrapped in a system chooser titled
        // "File Browser"; the result returns under FILECHOOSER_RESULTCODE.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        this.getActivity().startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);

    }


    /**
     * Normal file upload Android system 5.0+ support
     */
    private void uploadGallery(WebChromeClient.FileChooserParams fileChooserParams) {
        // FileChooserParams exists only from API 21. On older versions nothing is launched, and
        // mUploadMultMessage stays set until the next MSG_OPEN_MULT_GRALLY answers it with null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = fileChooserParams.createIntent();
            try {
                this.getActivity().startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
            } catch (ActivityNotFoundException e) {
                // With no app to handle the intent, the callback is answered with null and
                // dropped.
                mUploadMultMessage.onReceiveValue(null);
                mUploadMultMessage = null;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == uploadMsg) {
                return;
            }
            // A cancelled pick or missing data gives null, which still answers the callback.
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
            uploadMsg.onReceiveValue(result);
            uploadMsg = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMultMessage) {
                return;
            }
            // parseResult turns the result code and intent into a Uri array, or null when the pick
            // was cancelled.
            mUploadMultMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            mUploadMultMessage = null;
        }
    }


    protected class WebViewHandler extends Handler {

        WebViewHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIEW_TITLE:
                    if (msg.obj instanceof String) {
                        String title = (String) msg.obj;
                        handleViewTitle(title);
                    }
                    break;
                case MSG_OPEN_GRALLY:
                    // The message object is cast unchecked to ValueCallback<Uri>. A null object
                    // only clears uploadMsg and opens nothing.
                    uploadMsg = (ValueCallback<Uri>) msg.obj;
                    if (uploadMsg != null)
                        uploadGallery();
                    break;
                case MSG_OPEN_MULT_GRALLY:
                    // A callback still waiting from an earlier request is answered with null
                    // before it is replaced, so it is not left pending.
                    if (mUploadMultMessage != null) {
                        mUploadMultMessage.onReceiveValue(null);
                        mUploadMultMessage = null;
                    }

                    // If the params, the chooser params or the callback are missing, the request
                    // ends without opening anything.
                    UploadFileParams params = (UploadFileParams) msg.obj;
                    if (params == null || params.getFileChooserParams() == null
                            || params.getFilePathCallback() == null)
                        break;
                    mUploadMultMessage = params.getFilePathCallback();
                    uploadGallery(params.getFileChooserParams());
                    break;
                case TEL_NUMBER:
                    if (msg.obj instanceof String) {
                        // The number and the hosting activity are passed to WebViewUtils.tel.
                        WebViewUtils.tel((String) msg.obj, BaseWebView.this.getActivity());
                    }
                    break;
                case CLOSE_WINDOW:
                    closeWindow();
                    break;
            }

        }
    }

    protected void closeWindow() {
    }

    protected void handleViewTitle(String title) {

    }
}
