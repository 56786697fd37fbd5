/*
 * Outcome of one connection attempt: success with the response, or failure with the error and the
 * response, if any.
 */
package com.brivatia.sunlogin.websocket.keepalive.interfaces;

import okhttp3.Response;

public interface IWebSocketConnect {
    void onConnect(Response response);

    void connectFail(Throwable throwable, Response response);
}
