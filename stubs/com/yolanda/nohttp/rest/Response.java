// Stand-in for NoHttp (com.yolanda.nohttp.rest) Response: the request, reply headers (with code), parsed body or exception.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.Headers;

public class Response<T> {
    private final Request<T> request;
    private final Headers headers;
    private final T result;
    private final Exception exception;

    public Response(Request<T> request, Headers headers, T result, Exception exception) {
        this.request = request;
        this.headers = headers;
        this.result = result;
        this.exception = exception;
    }

    public Request<T> request() {
        return request;
    }

    /** Null when no HTTP reply came back. */
    public Headers getHeaders() {
        return headers;
    }

    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    /** True when a reply came back, whatever its code. */
    public boolean isSucceed() {
        return exception == null;
    }
}
