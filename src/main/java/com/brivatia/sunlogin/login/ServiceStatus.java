/*
 * Plain holder of one engine status report, status and error code, filled through setters.
 */
package com.brivatia.sunlogin.login;

/**
 * One sign-in status report of the engine: status 1 is online; with status 0 a non-zero error code
 * (a Status code) says why.
 */
public class ServiceStatus {
    private int status;
    private int errorCode;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
