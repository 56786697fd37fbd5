/*
 * Finds a MAC address for the device in several ways, one per platform range as each comment says,
 * and the caller picks which to use. The three NetworkInterface lookups walk the interfaces in
 * enumeration order and stop at the first match. All hardware byte arrays go through format,
 * giving lowercase colon-separated hex. Every failure, from a missing service to an I/O or socket
 * error, ends in an empty string rather than an exception.
 */
package com.brivatia.sunlogin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * MAC address lookups for the different Android versions. Each returns "" when nothing is found.
 */
public class MacUtils {
    private static final String WIFI_INTERFACE = "wlan0";

    /**
     * Below Android 6: the Wi-Fi MAC from WifiManager.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getWifiMacAddress5(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return "";
        }
        WifiInfo info = wifi.getConnectionInfo();
        // Lowercased so the result has the same form as the lookups that use format.
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress().toLowerCase();
    }

    /**
     * Android 6: WifiManager answers a fixed dummy, so the Wi-Fi interface's address file is read.
     */
    public static String getMacAddress6(Context context) {
        // Only the first line is read and trimmed; a missing or unreadable file gives "" through
        // the catch.
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/" + WIFI_INTERFACE + "/address"))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim().toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Android 7 and later: the hardware address of the Wi-Fi interface.
     */
    public static String getMacAddress8() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 counts; if it is found but reports no hardware
                // address, "" is returned without looking further.
                if (WIFI_INTERFACE.equalsIgnoreCase(ni.getName())) {
                    return format(ni.getHardwareAddress());
                }
            }
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "getMacAddress8 " + e.getMessage());
        }
        return "";
    }

    /**
     * The first non-loopback interface that has a hardware address (e.g. eth0 on boxes without Wi-Fi).
     */
    public static String getMachineHardwareAddress8() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Loopback has no real hardware address; other interfaces with a null or empty
                // address are skipped, so the first one with bytes wins.
                if (!ni.isLoopback()) {
                    String mac = format(ni.getHardwareAddress());
                    if (!mac.isEmpty()) {
                        return mac;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "getMachineHardwareAddress8 " + e.getMessage());
        }
        return "";
    }

    /**
     * The hardware address of the interface that holds the device's current IPv4 address.
     */
    public static String getMacMoreThanM() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Down interfaces are skipped, so a MAC comes only from an interface that is up
                // and holds a non-loopback IPv4 address; IPv6-only interfaces are never used.
                if (ni.isLoopback() || !ni.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        String mac = format(ni.getHardwareAddress());
                        if (!mac.isEmpty()) {
                            return mac;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "getMacMoreThanM " + e.getMessage());
        }
        return "";
    }

    private static String format(byte[] mac) {
        if (mac == null || mac.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // Masking with 0xff keeps bytes above 0x7f positive, e.g. byte -1 becomes ff rather
            // than ffffffff, and %02x pads 0x0a to 0a, so six bytes give 17 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
