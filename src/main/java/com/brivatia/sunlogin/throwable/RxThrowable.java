/*
 * Exception that carries a numeric code and a message through Rx error paths. The message is also
 * the exception's own message, and an optional cause keeps the underlying failure.
 */
package com.brivatia.sunlogin.throwable;

/**
 * A failed request in an Rx stream: the HTTP or server code and the message (for HTTP errors the
 * response body).
 */
public class RxThrowable extends Exception {
    private final int errorCode;
    private final String errorMsg;

    public RxThrowable(int errorCode, String errorMsg) {
        this(errorCode, errorMsg, null);
    }

    public RxThrowable(int errorCode, String errorMsg, Exception cause) {
        super(errorMsg, cause);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        // Shows only the code and the message, not the cause.
        return "RxThrowable{errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
    }
}
