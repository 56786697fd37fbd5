/*
 * Text and binary frames come through separate handleMessage overloads, and a close reports its
 * code and reason; WebSocketClient calls all of these on OkHttp's thread without switching
 * threads.
 */
package com.brivatia.sunlogin.websocket.keepalive.interfaces;

import okhttp3.Response;

import okio.ByteString;

/**
 * Events of one keepalive websocket connection, as WebSocketClient reports them.
 */
public interface IWebSocketHandle {
    void onConnect(Response response);

    void handleMessage(String message);

    void handleMessage(ByteString bytes);

    void closeWebSocket(int code, String reason);

    void connectFail(Throwable throwable, Response response);
}
