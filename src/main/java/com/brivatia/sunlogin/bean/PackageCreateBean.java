/*
 * Mutable result set field by field. code starts at 0, so a fresh instance reads as found until
 * setCode runs, while key and password stay null until set.
 */
package com.brivatia.sunlogin.bean;

/**
 * Customization package lookup result: code 0 means found, with the host key and access password.
 */
public class PackageCreateBean {
    private int code;
    private String key;
    private String password;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
