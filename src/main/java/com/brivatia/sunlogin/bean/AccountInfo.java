/*
 * Plain holder for two string codes, keyCode and fastCode, with getters and setters; toString
 * prints both inside single quotes, so an unset code shows as 'null'.
 */
package com.brivatia.sunlogin.bean;

public class AccountInfo {

    private String keyCode;
    private String fastCode;

    public String getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(String keyCode) {
        this.keyCode = keyCode;
    }

    public String getFastCode() {
        return fastCode;
    }

    public void setFastCode(String fastCode) {
        this.fastCode = fastCode;
    }

    @Override
    public String toString() {
        return "AccountInfo{" +
                "keyCode='" + keyCode + '\'' +
                ", fastCode='" + fastCode + '\'' +
                '}';
    }
}
