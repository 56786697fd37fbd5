/*
 * Gives both BLE write callbacks empty bodies, so a subclass overrides only the outcome it needs,
 * or none at all.
 */
package com.brivatia.sunlogin.wrapper;

import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;

public class BleWriteCallbackWrapper extends BleWriteCallback {
    @Override
    public void onWriteSuccess(int current, int total, byte[] justWrite) {

    }

    @Override
    public void onWriteFailure(BleException exception) {

    }
}
