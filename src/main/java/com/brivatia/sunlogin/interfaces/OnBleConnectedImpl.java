/*
 * Callbacks for a Bluetooth accessory connection: success with the device, failure codes,
 * disconnects, and prompts the app should show.
 */
package com.brivatia.sunlogin.interfaces;

import com.clj.fastble.data.BleDevice;

/**
 * Outcome of connecting the UU Pro accessory.
 */
public interface OnBleConnectedImpl {
    void onSuccess(BleDevice bleDevice);

    void onFail(int errorCode);

    void onDisConnect(boolean isActive, int errorCode);

    void onPairedNotConnected();

    void onShowLowBuildToSetting();

    void onShowBuyUUProView();
}
