/*
 * Extends FastBle's BleGattCallback with empty bodies for the start, failure, success and
 * disconnect events. A subclass overrides only the events it needs, and any event left alone does
 * nothing.
 */
package com.brivatia.sunlogin.wrapper;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/**
 * No-op adapter: connection events are ignored unless a subclass overrides them.
 */
public class BleGattCallbackWrapper extends BleGattCallback {
    @Override
    public void onStartConnect() {

    }

    @Override
    public void onConnectFail(BleDevice bleDevice, BleException exception) {

    }

    @Override
    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {

    }

    @Override
    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {

    }
}
