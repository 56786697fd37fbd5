/*
 * Tears down Bluetooth state when Bluetooth goes off. It resets the control factory and marks
 * UUPro disconnected, both natively (0) and in BluetoothConnectUtils. It then disconnects every
 * BLE device and destroys the manager.
 */
package com.brivatia.sunlogin.util;

import com.clj.fastble.BleManager;
import com.brivatia.sunlogin.jni.RemoteClientJNI;

public class BleManagerHelp {

    public static void stateOff() {
        OrayControlFactoryUtils.resetControlFactory();
        RemoteClientJNI.getInstance().setUUProConnectedStatus(0);
        BluetoothConnectUtils.setUUProConnected(false);
        BleManager.getInstance().upgradeBleDevice(false);
        BleManager.getInstance().forbidRetryConnected(false);
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();

    }
}
