package com.brivatia.sunlogin.nohttp;

import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * TLS settings of the HTTPS requests.
 */
public class SSLContextUtil {

    /** Checks that the certificate names the host. */
    public static final HostnameVerifier HOSTNAME_VERIFIER = OkHostnameVerifier.INSTANCE;

    /** Accepts any host name: only for private deployments that run without SSL certificates. */
    public static final HostnameVerifier HOSTNAME_VERIFIER_ALLOW_ALL = (hostname, session) -> true;

    /**
     * A TLS context trusting the system's certificate authorities, or null if none can be made.
     */
    public static SSLContext getDefaultSSLContext() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            return context;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
