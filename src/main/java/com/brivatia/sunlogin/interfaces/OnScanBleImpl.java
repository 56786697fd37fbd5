/*
 * Called with each Bluetooth device found during a scan.
 */
package com.brivatia.sunlogin.interfaces;

import com.clj.fastble.data.BleDevice;

public interface OnScanBleImpl {
    void onBleScan(BleDevice bleDevice);
}
