/*
 * Callbacks that the QR-login WebSocketClient gives one screen: the fetched socket info first,
 * then open, message, close, failure or timeout events.
 */
package com.brivatia.sunlogin.websocket;

import com.brivatia.sunlogin.bean.WebSocketInfo;

/**
 * Events of the QR-login websocket, delivered on the main thread.
 */
public interface IWebSocketConnect {
    void onPrepareConnect(WebSocketInfo webSocketInfo);

    void onConnectTimeOut();

    void onWebSocketClose();

    void onConnectFail();

    void onWebSocketConnected();

    void handlerMessage(String result);
}
