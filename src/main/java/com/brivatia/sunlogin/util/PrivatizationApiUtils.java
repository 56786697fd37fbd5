/*
 * Process-wide static settings for a private deployment. When the privatization flag is set,
 * replacedApi swaps any API URL for a scheme plus the configured domain. The other setters and
 * getters store flags that replacedApi does not read.
 */
package com.brivatia.sunlogin.util;

public class PrivatizationApiUtils {
    private static String privatizationDomain = "client-api.customer.example";
    private static final String HUA_ZHU_API = "client-api.customer.example";
    private static final String TEST_API = "api.remote.example";
    private static boolean isPrivatization;
    private static boolean useHttp = true;
    private static boolean isSSL;

    public static String replacedApi(String url) {

        if (isPrivatizationBuild()) {
            return (useHttp ? "http://" : "https://") + privatizationDomain;
        }

        return url;
    }

    public static void setPrivatizationBuild(boolean privatization) {
        isPrivatization = privatization;
    }

    public static boolean isPrivatizationBuild() {
        return isPrivatization;
    }

    public static void setHttp(boolean isHttp) {
        useHttp = isHttp;
    }

    public static boolean isHttp() {
        return useHttp;
    }

    public static void setSSL(boolean ssl) {
        isSSL = ssl;
    }

    public static boolean isSSL() {
        return isSSL;
    }

    public static void setPrivatizationDomain(String domain) {
        privatizationDomain = domain;
    }

    public static String getPrivatizationDomain() {
        return privatizationDomain;
    }
}
