/*
 * Wraps a NoHttp request queue backed by OkHttp, so callers can enqueue requests with a what code
 * and an HttpListener. Before reaching the queue, each callback is wrapped in an
 * HttpResponseListener. Most callers share one lazily created instance. A sized variant gets its
 * own queue, and a separate static download queue with two threads is built on first use.
 */
package com.brivatia.sunlogin.nohttp;

import com.yanzhenjie.nohttp.okhttp.NoOkHttp;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

public class CallServer {
    private static CallServer callServer;
    private static DownloadQueue downloadQueue;
    private RequestQueue requestQueue;

    private CallServer() {
        requestQueue = NoOkHttp.newRequestQueue();
    }

    private CallServer(int threadPoolSize) {
        requestQueue = NoOkHttp.newRequestQueue(threadPoolSize);
    }

    public static synchronized CallServer getRequestInstance() {
        if (callServer == null)
            callServer = new CallServer();
        return callServer;
    }

    public static synchronized CallServer getRequestInstance(int threadPoolSize) {
        // Builds a new CallServer on every call and never stores it, so its queue is not the
        // shared one.
        return new CallServer(threadPoolSize);
    }

    public static DownloadQueue getDownloadInstance() {
        if (downloadQueue == null)
            downloadQueue = NoHttp.newDownloadQueue(2);
        return downloadQueue;
    }

    public <T> void add(int what, Request<T> request, HttpListener<T> callback,
            boolean canCancel) {
        requestQueue.add(what, request,
                new HttpResponseListener<T>(request, callback, canCancel));
    }

    public void cancelBySign(Object sign) {
        requestQueue.cancelBySign(sign);
    }

    public void cancelAll() {
        requestQueue.cancelAll();
    }

    public void stopAll() {
        requestQueue.stop();
    }
}
