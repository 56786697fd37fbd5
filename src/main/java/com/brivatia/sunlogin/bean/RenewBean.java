/*
 * Plain holder for renewal and upgrade details: two addresses plus a service title, tip,
 * confirmation text and service upgrade address. Every field starts null through the implicit
 * no-argument constructor and changes only through its setter. toString prints all six fields and
 * writes null for any field never set.
 */
package com.brivatia.sunlogin.bean;

public class RenewBean {

    /**
     * renewurl and upgradeurl keep lower-case names, while the service fields below use camel
     * case. The getters and setters follow each field's spelling, e.g. getRenewurl and
     * getServiceUpgradeUrl.
     */
    private String renewurl;
    private String upgradeurl;

    private String serviceTitle;
    private String serviceTip;
    private String serviceConfirmTips;
    private String serviceUpgradeUrl;

    public String getRenewurl() {
        return renewurl;
    }

    public void setRenewurl(String renewurl) {
        this.renewurl = renewurl;
    }

    public String getUpgradeurl() {
        return upgradeurl;
    }

    public void setUpgradeurl(String upgradeurl) {
        this.upgradeurl = upgradeurl;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }

    public String getServiceTip() {
        return serviceTip;
    }

    public void setServiceTip(String serviceTip) {
        this.serviceTip = serviceTip;
    }

    public String getServiceConfirmTips() {
        return serviceConfirmTips;
    }

    public void setServiceConfirmTips(String serviceConfirmTips) {
        this.serviceConfirmTips = serviceConfirmTips;
    }

    public String getServiceUpgradeUrl() {
        return serviceUpgradeUrl;
    }

    public void setServiceUpgradeUrl(String serviceUpgradeUrl) {
        this.serviceUpgradeUrl = serviceUpgradeUrl;
    }

    @Override
    public String toString() {
        return "RenewBean{" +
                "renewurl='" + renewurl + '\'' +
                ", upgradeurl='" + upgradeurl + '\'' +
                ", serviceTitle='" + serviceTitle + '\'' +
                ", serviceTip='" + serviceTip + '\'' +
                ", serviceConfirmTips='" + serviceConfirmTips + '\'' +
                ", serviceUpgradeUrl='" + serviceUpgradeUrl + '\'' +
                '}';
    }
}
