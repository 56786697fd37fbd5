/*
 * Write-only row built with setters. Unset fields default to null, false and 0, so a row without
 * setSystime carries time 0.
 */
package com.brivatia.sunlogin.entity;

/**
 * A row of the login history table.
 */
public class AccountEntity {
    private String username;
    private boolean autologin;
    private long systime;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAutologin(boolean autologin) {
        this.autologin = autologin;
    }

    public void setSystime(long systime) {
        this.systime = systime;
    }
}
