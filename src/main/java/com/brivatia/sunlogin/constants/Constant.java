/*
 * Shared constants for the content provider, logging and runtime permissions. The three permission
 * arrays are alternatives, with one chosen per Android version; they are not lists to be merged.
 */
package com.brivatia.sunlogin.constants;

import android.Manifest;

/**
 * mLogPath starts with a slash so it can be appended to a folder path with no separator. AUTHORITY
 * must match the provider's authorities attribute exactly, or content URIs built from it resolve
 * to nothing.
 */
public class Constant {
    /** Authority of contentprovider.AccountInfoContentProvider, as the manifest declares it. */
    public static final String AUTHORITY = "com.brivatia.sunlogin.service.accountinfo";

    /** Log folder under FileUtil.getFileDirPath(). */
    public static final String mLogPath = "/log";

    /** Runtime permissions asked on the main screen: device id, storage, Bluetooth LE scanning. */
    public static final String[] requestPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /** Android 10: scoped storage, and LE scanning needs fine location. */
    public static final String[] requestPermissionsQ = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /** Android 11 and later (the Bluetooth permissions apply from Android 12). */
    public static final String[] requestPermissionsR = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };
}
