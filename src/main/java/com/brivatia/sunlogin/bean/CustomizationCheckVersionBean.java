/*
 * Carries a version-check result: the latest version string, an int upgrade flag, a url, a
 * download url and a version log, each with a getter and setter. For downloadurl and version_log
 * the accessors are named getDownloadUrl/setDownloadUrl and getVersionLog/setVersionLog, while
 * toString prints the raw field names. No method here reads or interprets the upgrade value or the
 * URLs; they are stored and returned as given.
 */
package com.brivatia.sunlogin.bean;

public class CustomizationCheckVersionBean {

    private String lastest; // 版本号
    /**
     * Stored as given; the meaning of its values is left to the code that reads it.
     */
    private int upgrade; // 是否升级
    private String url;
    private String downloadurl;
    private String version_log;// 版本日志

    public String getLastest() {
        return lastest;
    }

    public void setLastest(String lastest) {
        this.lastest = lastest;
    }

    public int getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadUrl() {
        return downloadurl;
    }

    public void setDownloadUrl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public String getVersionLog() {
        return version_log;
    }

    public void setVersionLog(String version_log) {
        this.version_log = version_log;
    }

    @Override
    public String toString() {
        return "CustomizationCheckVersionBean{" +
                "lastest='" + lastest + '\'' +
                ", upgrade=" + upgrade +
                ", url='" + url + '\'' +
                ", downloadurl='" + downloadurl + '\'' +
                ", version_log='" + version_log + '\'' +
                '}';
    }
}
