/*
 * Immutable pair of the client id and secret: both are set once in the constructor, only read
 * afterwards, and never checked for null.
 */
package com.brivatia.sunlogin.websocket.keepalive.bean;

/**
 * Client id and secret handed out by the keepalive server.
 */
public class ClientInfo {
    private final String clientId;
    private final String secret;

    public ClientInfo(String clientId, String secret) {
        this.clientId = clientId;
        this.secret = secret;
    }

    public String getClientId() {
        return clientId;
    }

    public String getSecret() {
        return secret;
    }
}
