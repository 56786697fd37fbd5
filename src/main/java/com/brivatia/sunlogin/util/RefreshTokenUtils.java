/*
 * Lazily created singleton, using the holder-class idiom, that builds an HTTP Basic Authorization
 * header from the host credentials in ConfigUtils.
 */
package com.brivatia.sunlogin.util;

import android.util.Base64;

import com.brivatia.sunlogin.entity.HostInfo;

public class RefreshTokenUtils {
    private RefreshTokenUtils() {
    }

    public static RefreshTokenUtils getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private final static RefreshTokenUtils INSTANCE = new RefreshTokenUtils();
    }

    public String getBasicAuthentication() {
        HostInfo hostInfo = ConfigUtils.getHostInfo();
        String auth = hostInfo.getUserName() + ":" + hostInfo.getPassword();
        // NO_WRAP keeps the header on one line. For example, user "a" and password "b" give "a:b",
        // which becomes "Basic YTpi".
        return "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
    }
}
