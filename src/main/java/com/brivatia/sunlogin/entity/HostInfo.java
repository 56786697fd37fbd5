/*
 * Mutable record of this host's account, licence, remote id and service plan, filled through
 * setters. Every value, the expiry timestamp included, is held as a String, so parsing numbers or
 * dates is left to the reader, and an unset field is null.
 */
package com.brivatia.sunlogin.entity;

/**
 * This host's identity and service as the engine stored it in the config (ConfigUtils.getHostInfo).
 * userName/password are the host licence and its password.
 */
public class HostInfo {
    /**
     * userid, nick and hostDesc have setters but no getters in this class; toString is the only
     * place here that reads them.
     */
    private String userid;
    /**
     * Expiry as a timestamp string, kept beside the display text in expireDate; nothing here keeps
     * the two in step.
     */
    private String expiredate_timestamp;
    private String nick;
    private String renewUrl;
    private String serviceIcon;
    private String userName;
    /**
     * Never appears in toString; other log output that includes this object should leave it out
     * too.
     */
    private String password;
    private String code;
    private String fastcode;
    private String hostName;
    private String hostDesc;
    private String remoteId;
    /**
     * Passed to ExpireStatus.getImageLevelBg: null, empty or "0" is the free level, and anything
     * else is a paid one.
     */
    private String serviceLevel;
    private String serviceName;
    private String expireDate;
    private String slapi;
    private String account;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getExpiredate_timestamp() {
        return expiredate_timestamp;
    }

    public void setExpiredate_timestamp(String expiredate_timestamp) {
        this.expiredate_timestamp = expiredate_timestamp;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getRenewUrl() {
        return renewUrl;
    }

    public void setRenewUrl(String renewUrl) {
        this.renewUrl = renewUrl;
    }

    public String getServiceIcon() {
        return serviceIcon;
    }

    public void setServiceIcon(String serviceIcon) {
        this.serviceIcon = serviceIcon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFastcode() {
        return fastcode;
    }

    public void setFastcode(String fastcode) {
        this.fastcode = fastcode;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setHostDesc(String hostDesc) {
        this.hostDesc = hostDesc;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getServiceLevel() {
        return serviceLevel;
    }

    public void setServiceLevel(String serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getSlapi() {
        return slapi;
    }

    public void setSlapi(String slapi) {
        this.slapi = slapi;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /** For the log: the licence password is left out. */
    @Override
    public String toString() {
        // Fields are listed by hand, so a new field does not appear until it is added here, and a
        // sensitive one has to be left out the way password is.
        return "HostInfo{userid=" + userid + ", account=" + account + ", nick=" + nick + ", userName=" + userName
                + ", code=" + code + ", fastcode=" + fastcode + ", hostName=" + hostName + ", hostDesc=" + hostDesc
                + ", remoteId=" + remoteId + ", serviceLevel=" + serviceLevel + ", serviceName=" + serviceName
                + ", serviceIcon=" + serviceIcon + ", expireDate=" + expireDate + ", expiredate_timestamp="
                + expiredate_timestamp + ", renewUrl=" + renewUrl + ", slapi=" + slapi + "}";
    }
}
