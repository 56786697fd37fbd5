// Stand-in for the one-key sign-in SDK (com.mobile.auth.gatewayauth) PnsReporter: the SDK's logger switch.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    private volatile boolean loggerEnable;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }
}
