/*
 * Holds the single keepalive socket of the process. connect closes any previous socket and opens a
 * new one with the client id, auth and user-agent headers, then forwards its events straight to
 * the given IWebSocketHandle on OkHttp's thread. Every callback first compares its socket with the
 * current field, so after disConnect or a newer connect the old socket stays silent. The connected
 * flag follows onOpen, close, failure and disConnect; setPingInterval and sendMessage act on
 * whatever socket is current.
 */
package com.brivatia.sunlogin.websocket.keepalive;

import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.websocket.keepalive.constant.WebSocketDao.CONSTANT_INFO;
import com.brivatia.sunlogin.websocket.keepalive.interfaces.IWebSocketHandle;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * The one keepalive websocket of the process (OkHttp). Events of a socket that was replaced or
 * closed by disConnect are dropped.
 */
public class WebSocketClient {
    private static final String TAG = "SunloginClient";
    /**
     * Seconds between OkHttp pings until setPingInterval changes them.
     */
    private static final long DEFAULT_PING_INTERVAL = 30;
    private static volatile WebSocketClient instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .pingInterval(DEFAULT_PING_INTERVAL, TimeUnit.SECONDS)
            .build();
    private volatile WebSocket webSocket;
    /**
     * True only from onOpen of the current socket until its close, its failure or disConnect.
     */
    private volatile boolean connected;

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

    public synchronized void connect(String endpoint, String clientId, String auth, final IWebSocketHandle handle) {
        disConnect();
        Request request = new Request.Builder().url(endpoint)
                .header(CONSTANT_INFO.EX_CLIENT_ID, clientId)
                .header(CONSTANT_INFO.EX_CLIENT_AUTH, auth)
                .header(CONSTANT_INFO.USER_AGENT, UIUtils.getUserAgent())
                .build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                // A stale socket that opens late neither sets connected nor calls the handle.
                if (ws != webSocket) return;
                connected = true;
                handle.onConnect(response);
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                if (ws == webSocket) handle.handleMessage(text);
            }

            @Override
            public void onMessage(WebSocket ws, ByteString bytes) {
                if (ws == webSocket) handle.handleMessage(bytes);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                // Echoes the server's close code so the handshake completes and onClosed follows
                // for this socket.
                ws.close(code, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                if (ws != webSocket) return;
                // On a normal close the field stays set, unlike in onFailure; the next connect or
                // disConnect clears it.
                connected = false;
                handle.closeWebSocket(code, reason);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                if (ws != webSocket) return;
                connected = false;
                // With the field cleared, later sends and ping changes do nothing until a new
                // connect.
                webSocket = null;
                handle.connectFail(t, response);
            }
        });
    }

    public synchronized void disConnect() {
        WebSocket ws = webSocket;
        // Cleared before close, so this socket's onClosed fails the current-socket check and
        // closeWebSocket is not called for a requested disconnect.
        webSocket = null;
        connected = false;
        if (ws != null) {
            ws.close(1000, null);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The server's session ttl, in seconds, becomes the ping interval of the open socket.
     */
    public void setPingInterval(long pingInterval) {
        // Read once into a local, so a concurrent disConnect cannot null it between the check and
        // the call.
        WebSocket ws = webSocket;
        // A ttl of zero or less is ignored and the current interval stays.
        if (ws != null && pingInterval > 0) {
            WebSocketUtils.setPingInterval(pingInterval, TimeUnit.SECONDS, client, ws);
        }
    }

    public void sendMessage(ByteString message) {
        WebSocket ws = webSocket;
        // send returns false when the socket is closing or its outgoing queue is full. In every
        // failing case the message is only logged, never retried.
        if (ws == null || !ws.send(message)) {
            LogUtil.i(TAG, "[WebSocketClient] message not sent, no open socket");
        }
    }
}
