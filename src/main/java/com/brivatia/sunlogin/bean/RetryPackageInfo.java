/*
 * Keeps a customize id, host name, account and password together as one immutable value. All four
 * fields are final, set once by the constructor, and have getters only.
 */
package com.brivatia.sunlogin.bean;

/**
 * <p>描述：重试时临时保存的信息</p>
 */
public class RetryPackageInfo {
    private final String customizeId;
    private final String hostName;
    private final String account;
    private final String password;

    public RetryPackageInfo(String customizeId, String hostName, String account, String password) {
        this.customizeId = customizeId;
        this.hostName = hostName;
        this.account = account;
        this.password = password;
    }

    public String getCustomizeId() {
        return customizeId;
    }

    public String getHostName() {
        return hostName;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
