/*
 * Reports the build variant from a DeviceInfoUtils flag; nothing is computed here.
 */
package com.brivatia.sunlogin.util;

public class BrandUtils {

    /**
     * Whether this is the MCD build, which binds the device unique id to the MCD MAC address.
     */
    public static boolean isMCD() {
        return DeviceInfoUtils.IS_SUPPORT_MCD;
    }
}
