/*
 * No setters: Gson fills the fields, and a getter returns null when the reply lacks that key.
 */
package com.brivatia.sunlogin.bean;

/**
 * QR-login session from the server's JSON reply {"code","wsAddr"} (read by Gson).
 */
public class WebSocketInfo {
    private String code;
    private String wsAddr;

    public String getCode() {
        return code;
    }

    public String getWsAddr() {
        return wsAddr;
    }
}
