/*
 * Adapts NoHttp's OnResponseListener to the app's HttpListener. CallServer.add wraps each
 * request's callback in it, and only success and failure are forwarded. Start and finish events
 * are dropped.
 */
package com.brivatia.sunlogin.nohttp;

import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

/**
 * The response listener.
 *
 */
public class HttpResponseListener<T> implements OnResponseListener<T> {

    /**
     * HttpCallback.
     */
    private HttpListener<T> callback;

    public HttpResponseListener(Request<?> request, HttpListener<T> callback, boolean canCancel) {
        this.callback = callback;
    }

    /**
     * Start.
     */
    @Override
    public void onStart(int what) {
    }

    /**
     * Succeed.
     *
     * what       what.
     * response       response.
     */
    @Override
    public void onSucceed(int what, Response<T> response) {
        // A null callback is accepted at construction, so each forward checks for it and otherwise
        // silently drops the response.
        if (callback != null) {
            callback.onSucceed(what, response);
        }
    }

    /**
     * Failed.
     *
     * what       what.
     * response   response.
     */
    @Override
    public void onFailed(int what, Response<T> response) {
        if (callback != null) {
            callback.onFailed(what, response);
        }
    }

    /**
     * Finish.
     */
    @Override
    public void onFinish(int what) {
    }
}
