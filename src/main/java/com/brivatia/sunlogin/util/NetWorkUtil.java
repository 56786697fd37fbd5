/*
 * Reports whether the active network is actually connected, which is stricter than
 * NetworkTools.isNetworkAvailable.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.net.NetworkInfo;

public class NetWorkUtil {

    /**
     * Whether the active network is connected.
     */
    public static boolean hasActiveNet(Context context) {
        NetworkInfo info = NetworkTools.activeNetwork(context);
        return info != null && info.isConnected();
    }
}
