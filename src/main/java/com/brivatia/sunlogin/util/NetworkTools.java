/*
 * Queries ConnectivityManager for the active network and registers callbacks for networks with
 * internet capability. activeNetwork is shared with NetWorkUtil, which tests the same NetworkInfo
 * for isConnected instead of isAvailable. Both checks give false when there is no context, no
 * service or no active network.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

public class NetworkTools {

    /**
     * Whether there is an active network that is available (connected or about to connect).
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    /**
     * The active network, or null when there is none or no context.
     */
    static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Registers the callback for networks with internet access, so its onAvailable runs whenever
     * such a network comes up. A callback that is already registered stays as it is.
     */
    public static void initRequestNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        // Only NET_CAPABILITY_INTERNET is required, so any transport matches and the network need
        // not be validated yet.
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        try {
            cm.registerNetworkCallback(request, callback);
        } catch (IllegalArgumentException e) {
            LogUtil.i("SunloginClient", "network callback already registered: " + e.getMessage());
        }
    }
}
