/*
 * Starts a firmware upgrade through the no.nordicsemi DFU library and the app's DfuService, and
 * registers or removes progress listeners. startDfuUpgrade needs ContextHolder.initContext to have
 * run; a listener should be unregistered with the same context it was registered with.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;

import com.brivatia.sunlogin.service.DfuService;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * DFU升级工具类
 */
public class DfuUpgradeUtils {
    public static DfuServiceController startDfuUpgrade(String deviceAddress, String deviceName, String filePath) {
        // Keeps the bond, waits 400 ms before preparing each data object, enables the library's
        // experimental buttonless Secure DFU service, and reads firmware from the zip at filePath.
        final DfuServiceInitiator starter = new DfuServiceInitiator(deviceAddress)
                .setDeviceName(deviceName)
                .setKeepBond(true)
                .setPrepareDataObjectDelay(400L)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                .setZip(filePath);
        // On Oreo and later the service runs in the foreground, the library's own notification is
        // off, and its channel is created before start.
        if (BuildConfig.hasOreo()) {
            starter.setForeground(true);
            starter.setDisableNotification(true);
            DfuServiceInitiator.createDfuNotificationChannel(ContextHolder.getContext());
        }
        // The returned controller lets the caller pause, resume or abort the upgrade.
        return starter.start(ContextHolder.getContext(), DfuService.class);
    }

    public static void registerProgressListener(Context context, DfuProgressListener listener) {
        DfuServiceListenerHelper.registerProgressListener(context, listener);
    }

    public static void unRegisterProgressListener(Context context, DfuProgressListener listener) {
        DfuServiceListenerHelper.unregisterProgressListener(context, listener);
    }
}
