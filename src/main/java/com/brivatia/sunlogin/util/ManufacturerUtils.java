/*
 * Compares Build.MANUFACTURER with a fixed vendor name while ignoring case, so "Samsung" and
 * "SAMSUNG" both make isSamsung true.
 */
package com.brivatia.sunlogin.util;

import android.os.Build;

public class ManufacturerUtils {

    public static boolean isSamsung() {
       return "samsung".compareToIgnoreCase(Build.MANUFACTURER) == 0 ? true:false;   
    }
    
    public static boolean isHuawei() {
        return "huawei".compareToIgnoreCase(Build.MANUFACTURER) == 0 ? true:false;   
     }

}
