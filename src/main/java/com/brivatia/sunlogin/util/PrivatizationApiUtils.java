package com.brivatia.sunlogin.util;

public class PrivatizationApiUtils {
    private static String PRIVATIZATION_API_DOMAIN = "client-api.customer.example";
    private static final String HUA_ZHU_API = "client-api.customer.example";
    private static final String TEST_API = "api.remote.example";
    private static boolean isPrivatization;
    private static boolean IS_HTTP = true;
    private static boolean isSSL;

    public static String replacedApi(String url) {

        if (isPrivatizationBuild()) {
            return (IS_HTTP ? "http://" : "https://") + PRIVATIZATION_API_DOMAIN;
        }

        return url;
    }

    public static void setPrivatizationBuild(boolean isTrue) {
        isPrivatization = isTrue;
    }

    public static boolean isPrivatizationBuild() {
        return isPrivatization;
    }

    public static void setHttp(boolean isHttp) {
        IS_HTTP = isHttp;
    }

    public static boolean isHttp() {
        return IS_HTTP;
    }

    public static void setSSL(boolean ssl) {
        isSSL = ssl;
    }

    public static boolean isSSL() {
        return isSSL;
    }

    public static void setPrivatizationDomain(String domain) {
        PRIVATIZATION_API_DOMAIN = domain;
    }

    public static String getPrivatizationDomain() {
        return PRIVATIZATION_API_DOMAIN;
    }
}
