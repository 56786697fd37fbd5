package com.brivatia.sunlogin.nohttp;

import com.yolanda.nohttp.rest.Response;

/**
 * Result of a request added through CallServer.
 */
public interface HttpListener<T> {
    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);
}
