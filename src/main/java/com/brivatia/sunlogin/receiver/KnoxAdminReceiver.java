package com.brivatia.sunlogin.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Device-admin receiver needed by the Samsung Knox activation; reports the admin state to the
 * Knox screen.
 */
public class KnoxAdminReceiver extends DeviceAdminReceiver {

    public interface IAdminListener {
        void onDeviceAdmin(boolean result);
    }

    private static IAdminListener listener;

    public static void setListener(IAdminListener adminListener) {
        listener = adminListener;
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        if (listener != null) {
            listener.onDeviceAdmin(true);
        }
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        if (listener != null) {
            listener.onDeviceAdmin(false);
        }
    }
}
