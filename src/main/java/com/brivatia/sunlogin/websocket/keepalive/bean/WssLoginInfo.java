/*
 * Holds the server login data that WebSocketUtils.parseWssLoginInfo extracts: the socket endpoint,
 * the client auth value, the client id and the expire_ttl number. It is Serializable and can also
 * be filled from an Android Parcel in two ways.
 */
package com.brivatia.sunlogin.websocket.keepalive.bean;

import android.os.Parcel;

import java.io.Serializable;

public class WssLoginInfo implements Serializable {
    private String endpoint;
    private String auth;
    private String clientId;
    private long expireTTl;

    public WssLoginInfo() {
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public long getExpireTTl() {
        return expireTTl;
    }

    public void setExpireTTl(long expireTTl) {
        this.expireTTl = expireTTl;
    }

    @Override
    public String toString() {
        return "WssLoginInfo{" +
                "endpoint='" + endpoint + '\'' +
                ", auth='" + auth + '\'' +
                ", clientId='" + clientId + '\'' +
                ", expireTTl=" + expireTTl +
                '}';
    }

    /**
     * Reads in the fixed order endpoint, auth, clientId, expireTTl. Whatever wrote the Parcel must
     * use the same order, or the fields receive each other's values.
     */
    public void readFromParcel(Parcel source) {
        this.endpoint = source.readString();
        this.auth = source.readString();
        this.clientId = source.readString();
        this.expireTTl = source.readLong();
    }

    /**
     * Uses the same read order as readFromParcel, so the two must be changed together.
     */
    protected WssLoginInfo(Parcel in) {
        this.endpoint = in.readString();
        this.auth = in.readString();
        this.clientId = in.readString();
        this.expireTTl = in.readLong();
    }
}
