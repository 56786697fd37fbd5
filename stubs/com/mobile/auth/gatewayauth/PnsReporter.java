// Stand-in for the one-key sign-in SDK (com.mobile.auth.gatewayauth) PnsReporter: the SDK's logger switch. The
// stand-in logs nothing, so the switch is taken and dropped.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    public void setLoggerEnable(boolean enable) {
    }
}
