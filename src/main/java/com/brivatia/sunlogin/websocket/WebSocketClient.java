/*
 * Runs the QR-login socket in two steps that the caller must order. prepareConnectedWebSocket
 * fetches a WebSocketInfo from the API and hands it to the listener, which then calls connect with
 * the address. Every OkHttp callback is re-posted to the main looper and passed on only if its
 * socket is still the current one, so events of a replaced socket are dropped. A 15-second timer
 * on the same handler cancels a socket that never opens. Both setters replace the single listener
 * field that all steps share.
 */
package com.brivatia.sunlogin.websocket;

import android.os.Handler;
import android.os.Looper;

import com.brivatia.sunlogin.bean.RequestBean;
import com.brivatia.sunlogin.bean.WebSocketInfo;
import com.brivatia.sunlogin.constants.Api;
import com.brivatia.sunlogin.nohttp.NoHttpRequestUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.SubscribeUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.yolanda.nohttp.RequestMethod;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The QR-login websocket: fetches the address and auth code from the API server, opens the
 * socket and hands its JSON messages to the screen's listener on the main thread.
 */
public class WebSocketClient {
    private static final String TAG = "SunloginClient";
    /**
     * Counted from the connect call; onOpen, onClosed, onFailure and disConnect all remove the
     * pending task.
     */
    private static final long CONNECT_TIME_OUT_MS = 15 * 1000L;
    private static volatile WebSocketClient instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single fixed Runnable, so removeCallbacks finds and cancels exactly the task that
     * postDelayed queued.
     */
    private final Runnable timeOutTask = this::connectTimeOut;
    private volatile IWebSocketConnect listener;
    private volatile WebSocket webSocket;
    private Disposable prepareDisposable;

    public static WebSocketClient getInstance() {
        if (instance == null) {
            synchronized (WebSocketClient.class) {
                if (instance == null) {
                    instance = new WebSocketClient();
                }
            }
        }
        return instance;
    }

    private WebSocketClient() {
    }

    public void setWebSocketMessageHandler(IWebSocketConnect listener) {
        this.listener = listener;
    }

    public void prepareConnectedWebSocket(IWebSocketConnect connect) {
        listener = connect;
        // A new prepare request disposes of one still in flight, so only the latest response
        // reaches the listener.
        SubscribeUtils.disposable(prepareDisposable);
        RequestBean<WebSocketInfo> requestBean = new RequestBean<>();
        requestBean.setUrl(Api.SCAN_LOGIN).setRequestMethod(RequestMethod.GET)
                .setCls(WebSocketInfo.class).setParseGson(true).setMessageWhat(260);
        prepareDisposable = NoHttpRequestUtils.NoHttpRequest(requestBean)
                .compose(SubscribeUtils.switchSchedulers())
                .subscribe(info -> {
                    if (listener != null) listener.onPrepareConnect(info);
                }, throwable -> {
                    LogUtil.i(TAG, "[WebSocketClient] prepare fail " + throwable.getMessage());
                    if (listener != null) listener.onConnectFail();
                });
    }

    public synchronized void connect(String wsAddr) {
        // Closes any previous socket and clears its timer first, so at most one socket is current
        // and at most one timer is pending.
        disConnect();
        Request request = new Request.Builder().url(wsAddr)
                .header("User-Agent", UIUtils.getUserAgent()).build();
        // Posted before the socket is created, so even an immediate failure finds a timer to
        // remove.
        mainHandler.postDelayed(timeOutTask, CONNECT_TIME_OUT_MS);
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                post(ws, () -> {
                    mainHandler.removeCallbacks(timeOutTask);
                    if (listener != null) listener.onWebSocketConnected();
                });
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                post(ws, () -> {
                    if (listener != null) listener.handlerMessage(text);
                });
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                // Answers the server's close with the normal close code so the close handshake
                // completes and onClosed follows.
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                post(ws, () -> {
                    // dropSocket both stops the timer and tells whether this socket was still
                    // current; a socket replaced in the meantime reports nothing.
                    if (dropSocket(ws) && listener != null) listener.onWebSocketClose();
                });
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                LogUtil.i(TAG, "[WebSocketClient] connect fail " + t.getMessage());
                post(ws, () -> {
                    if (dropSocket(ws) && listener != null) listener.onConnectFail();
                });
            }
        });
    }

    /**
     * Events of a socket that disConnect already let go are not passed on.
     */
    private void post(WebSocket ws, Runnable event) {
        mainHandler.post(() -> {
            // The comparison runs on the main thread at delivery time, not when OkHttp called
            // back. A socket that disConnect cleared in between is therefore ignored, even if its
            // event was already queued.
            if (ws == webSocket) event.run();
        });
    }

    private boolean dropSocket(WebSocket ws) {
        mainHandler.removeCallbacks(timeOutTask);
        if (ws != webSocket) return false;
        webSocket = null;
        return true;
    }

    /**
     * Runs on the main thread 15 seconds after connect and does nothing if no socket is current.
     * Otherwise it clears the field before cancelling, so the resulting onFailure fails the
     * current-socket check and onConnectFail is not sent as well.
     */
    private void connectTimeOut() {
        WebSocket ws = webSocket;
        if (ws == null) return;
        webSocket = null;
        ws.cancel();
        if (listener != null) listener.onConnectTimeOut();
    }

    public synchronized void disConnect() {
        // Also disposes of the prepare request, so a pending address fetch cannot reach
        // onPrepareConnect after a disconnect.
        SubscribeUtils.disposable(prepareDisposable);
        mainHandler.removeCallbacks(timeOutTask);
        WebSocket ws = webSocket;
        // Cleared before close, so this socket's onClosed fails the current-socket check and the
        // listener hears nothing of a close it asked for.
        webSocket = null;
        if (ws != null) {
            ws.close(1000, null);
        }
    }
}
