/*
 * Builds a HostInfo snapshot from string values kept in SharedPreferences through SPUtils, and
 * offers single-key getters and a setter over the same store. Every read goes through getConfig,
 * so ContextHolder.initContext must have run first. getHostInfo also keeps a backup copy of the
 * sunlogin code under a second key and restores it when the main key is empty.
 */
package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import com.brivatia.sunlogin.entity.HostInfo;

public class ConfigUtils {
    public static HostInfo getHostInfo() {
        HostInfo hostInfo = new HostInfo();

        String license = getLicense();
        String password = getConfig("licensepwd");
        String sunloginCode = getConfig("sunlogincode");
        String fastCode = getConfig("fastcode");
        String hostName = getHostName();
        String hostDesc = getConfig("hostdesc");
        String remoteId = getConfig("remoteid");
        String service_level = getConfig("sysserviceid");
        String service_name = getConfig("levelname");
        String service_enddate = getConfig("expires");
        String slapi = getConfig("slapiserver");
        String account = getConfig("account");
        String newServiceIcon = getConfig("new_service_icon");
        String nick = getConfig("nick");
        String renewUrl = getConfig("renewurl");
        String userId = getConfig("userid");
        String expiredate_timestamp = getConfig("expiredate_timestamp");

        // A stored description of exactly "default" is shown as empty; any other value passes
        // through unchanged.
        if (hostDesc.equals("default")) {
            hostDesc = "";
        }

        // The fast code is copied to FAST_CODE only when non-empty, so an empty read never
        // overwrites an earlier copy.
        if (!TextUtils.isEmpty(fastCode)) {
            SPUtils.putString("FAST_CODE", fastCode, ContextHolder.getContext());
        }
        // SUNLOGIN_CODE acts as a backup: a non-empty code refreshes it, and an empty one is
        // refilled from it and written back to "sunlogincode", so clearing only that key does not
        // lose the code. This runs before setCode so the HostInfo carries the restored value; if
        // both keys are empty, "" is written back.
        if (!TextUtils.isEmpty(sunloginCode)) {
            SPUtils.putString("SUNLOGIN_CODE", sunloginCode, ContextHolder.getContext());
        } else {
            sunloginCode = SPUtils.getString("SUNLOGIN_CODE", "", ContextHolder.getContext());
            setConfig("sunlogincode", sunloginCode);
        }
        hostInfo.setUserid(userId);
        hostInfo.setExpiredate_timestamp(expiredate_timestamp);
        hostInfo.setNick(nick);
        hostInfo.setRenewUrl(renewUrl);
        hostInfo.setServiceIcon(newServiceIcon);
        hostInfo.setUserName(license);
        hostInfo.setPassword(password);
        hostInfo.setCode(sunloginCode);
        hostInfo.setFastcode(fastCode);
        hostInfo.setHostName(hostName);
        hostInfo.setHostDesc(hostDesc);
        hostInfo.setRemoteId(remoteId);
        hostInfo.setServiceLevel(service_level);
        hostInfo.setServiceName(service_name);
        hostInfo.setExpireDate(service_enddate);
        hostInfo.setSlapi(slapi);
        hostInfo.setAccount(account);
        return hostInfo;
    }

    public static String getLicense() {
        String license = getConfig("license");
        return license;
    }

    public static String getAccount() {
        return getConfig("account");
    }

    public static String getUserId() {
        return getConfig("userid");
    }

    public static String getHostName() {
        return getConfig("hostname");
    }

    public static String getReConnectTime() {
        return getConfig("retryinterval");
    }

    /**
     * Missing keys come back as "" because that is the default passed to SPUtils.
     */
    public static String getConfig(String key) {
        return SPUtils.getString(key, "", ContextHolder.getContext());
    }

    public static void setConfig(String key, String value) {
        SPUtils.putString(key, value, ContextHolder.getContext());
    }
}
