/*
 * Holds a target package name and receiver class name as constants. sendConnectStatus has an empty
 * body, so calling it has no effect.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;

public class MCDReceiverPermissionUtils {

    private static final String PACKAGE_NAME
            = "com.mcdonalds.sok.cn";
    private static final String CLASS_NAME
            = "com.mcdonalds.sok.cn.receiver.ConnectChangeReceiver";

    public static void sendConnectStatus(Context context, boolean connectStatus) {
    }
}
