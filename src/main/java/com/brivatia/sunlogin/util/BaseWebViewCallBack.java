package com.brivatia.sunlogin.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.brivatia.sunlogin.base.BaseWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebViewCallBack {

    private Handler mHandler;

    public BaseWebViewCallBack(Handler inHandler) {
        mHandler = inHandler;
    }

    /**
     * Called from page JavaScript with JSON holding a "num" field, which is sent as message TEL_NUMBER.
     * Empty data, invalid JSON or a missing field sends nothing.
     */
    @JavascriptInterface
    public void callNumber(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String mobile = jsonObject.getString("num");
                Message message = Message.obtain(mHandler);
                message.obj = mobile;
                message.what = BaseWebView.TEL_NUMBER;
                message.sendToTarget();
            } catch (JSONException e) {
                LogUtil.i("SunloginClient", "callNumber>>>>" + data);
            }
        }
    }

    /**
     * Always sends message CLOSE_WINDOW; the argument is only logged.
     */
    @JavascriptInterface
    public void closeWindow(String s) {
        LogUtil.i("SunloginClient", "closeWindow " + s);
        mHandler.sendEmptyMessage(BaseWebView.CLOSE_WINDOW);
    }
}
