/*
 * Runs a request against a timeout. start stores the caller's listener in a fresh callbackHandler,
 * schedules a timeout task on a single-thread executor and then calls request, which sends the
 * call through com.mobile.auth.aa.b. Whichever of the response callback and the timeout task first
 * enters the block synchronized on this object delivers the outcome and sets callbackHandler to
 * null, so the other finds null and does nothing. The response path also shuts the executor down,
 * which cancels a timeout that has not yet fired.
 */
package com.mobile.auth.z;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.auth.ab.c;
import com.mobile.auth.ab.d;

import java.net.URLDecoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 请求管理器，用于网络请求管理
 */
public class RequestManager {
    /**
     * Non-null only while an outcome is still owed; set by start and cleared by whichever outcome
     * is delivered first.
     */
    private b callbackHandler;
    // 本次请求生成的密钥，用于解密返回数据
    private String requestKey;
    /**
     * Holds the pending timeout task; replaced on each start and dropped once an outcome is
     * delivered.
     */
    private ScheduledExecutorService scheduledExecutor;

    /**
     * shutdownNow cancels the queued timeout; because Exception is caught first and ignored, only
     * Errors reach the reporting branch.
     */
    private void shutdownExecutor() {
        try {
            if (this.scheduledExecutor != null) {
                this.scheduledExecutor.shutdownNow();
                this.scheduledExecutor = null;
            }
        } catch (Exception e) {
        } catch (Throwable t) {
            try {
                com.mobile.auth.gatewayauth.a.a(t);
            } catch (Throwable t2) {
                com.mobile.auth.gatewayauth.a.a(t2);
            }
        }
    }

    private void request(final Context context, final int requestType) {
        try {
            c.a(context, "1002", "");
            // The key is kept in a field because the response handler, running later on another
            // call, needs it together with the returned data.
            requestKey = com.mobile.auth.y.a.a();
            com.mobile.auth.aa.b.a().a(context, requestType, requestKey, new com.mobile.auth.aa.c() {
                @Override
                public void a(int requestCode, String resultData) {
                    try {
                        synchronized (RequestManager.this) {
                            if (RequestManager.this.callbackHandler == null) {
                                return;
                            }
                            // Shutting the executor down here keeps the timeout task from firing
                            // after a response.
                            RequestManager.this.shutdownExecutor();
                            // Only requestCode 1 has its body parsed as JSON; a code of "0" takes
                            // the success path, any other code the failure path with msg and the
                            // raw data.
                            if (requestCode == 1) {
                                try {
                                    JSONObject json = new JSONObject(resultData);
                                    String code = json.optString("code");
                                    String msg = json.optString("msg");
                                    String data = json.optString("data");
                                    if ("0".equals(code)) {
                                        // data and requestKey go to y.a.b, and the result is
                                        // URL-decoded as UTF-8; its accessCode field is reported
                                        // and the whole decoded string is handed to the handler.
                                        String decrypted = URLDecoder.decode(com.mobile.auth.y.a.b(data, RequestManager.this.requestKey), "UTF-8");
                                        String accessCode = new JSONObject(decrypted).optString("accessCode");
                                        c.a(context, "1003", accessCode);
                                        RequestManager.this.callbackHandler.a(msg, decrypted);
                                    } else {
                                        c.a(context, "1004", "");
                                        RequestManager.this.callbackHandler.b(msg, data);
                                    }
                                } catch (Exception e) {
                                    // Any parse or processing error, including a failed decode,
                                    // becomes a single message that carries the raw response.
                                    RequestManager.this.callbackHandler.a("PC数据解析异常(" + resultData + ")");
                                }
                            } else if (TextUtils.isEmpty(resultData)) {
                                RequestManager.this.callbackHandler.a("网络请求失败");
                            } else {
                                // For other request codes an empty body becomes a fixed
                                // network-failure message; otherwise the body itself is passed on.
                                RequestManager.this.callbackHandler.a(resultData);
                            }
                            // Clearing the handler makes a later timeout or any repeated callback
                            // return without effect.
                            RequestManager.this.callbackHandler = null;
                        }
                    } catch (Throwable t3) {
                        try {
                            com.mobile.auth.gatewayauth.a.a(t3);
                        } catch (Throwable t) {
                            com.mobile.auth.gatewayauth.a.a(t);
                        }
                    }
                }
            });
        } catch (Throwable t4) {
            try {
                com.mobile.auth.gatewayauth.a.a(t4);
            } catch (Throwable t) {
                com.mobile.auth.gatewayauth.a.a(t);
            }
        }
    }

    public void start(final Context context, int requestTimeout, int requestType, com.mobile.auth.x.a requestSuccessCallbackListener) {
        try {
            // The handler must be set before the timer starts and the request is sent, since both
            // paths return early when it is null.
            this.callbackHandler = new b();
            this.callbackHandler.a(requestSuccessCallbackListener);
            try {
                // An executor left from an earlier start is stopped first, so its timeout cannot
                // fire into this request.
                shutdownExecutor();
                this.scheduledExecutor = Executors.newScheduledThreadPool(1);
                this.scheduledExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            synchronized (RequestManager.this) {
                                // Fires after requestTimeout ms; if no response has been delivered
                                // it reports a timeout and clears the handler, so with
                                // requestTimeout 3000 a response at 3200 ms is dropped and only
                                // the timeout message arrives.
                                if (RequestManager.this.callbackHandler != null) {
                                    c.a(context, "1005", "");
                                    RequestManager.this.callbackHandler.a("请求超时");
                                    RequestManager.this.callbackHandler = null;
                                    RequestManager.this.shutdownExecutor();
                                }
                            }
                        } catch (Throwable t) {
                            try {
                                com.mobile.auth.gatewayauth.a.a(t);
                            } catch (Throwable t2) {
                                com.mobile.auth.gatewayauth.a.a(t2);
                            }
                        }
                    }
                }, requestTimeout, TimeUnit.MILLISECONDS);
                // Sent after the timer starts, so the timeout covers the whole request.
                request(context, requestType);
            } catch (Exception e) {
                // A failure while scheduling or sending is only logged, and the handler stays set.
                d.b(e.getMessage());
            }
        } catch (Throwable t5) {
            try {
                com.mobile.auth.gatewayauth.a.a(t5);
            } catch (Throwable t) {
                com.mobile.auth.gatewayauth.a.a(t);
            }
        }
    }
}
