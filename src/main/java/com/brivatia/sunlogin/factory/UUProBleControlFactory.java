/*
 * Forwards remote touches and keys to a Bluetooth accessory through BluetoothOperationUtil, first
 * converting screen pixels into the accessory's coordinates.
 */
package com.brivatia.sunlogin.factory;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.brivatia.sunlogin.util.BluetoothOperationUtil;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.UUProTransformUtils;
import com.brivatia.sunlogin.wrapper.BleWriteCallbackWrapper;

/**
 * Remote input through the UU Pro Bluetooth accessory (type 4).
 */
public class UUProBleControlFactory implements IControlFactory {
    private static final UUProBleControlFactory INSTANCE = new UUProBleControlFactory();

    private UUProBleControlFactory() {
    }

    public static UUProBleControlFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public void sendTouch(int x, int y, boolean down) {
        WindowManager wm = (WindowManager) ContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
        // The rotation constants 0 to 3, times 90, give degrees, so a display at ROTATION_90
        // passes 90. Rotation is read on every touch, so a change of orientation mid-session is
        // followed.
        Point point = UUProTransformUtils.transformCoordinate(x, y, wm.getDefaultDisplay().getRotation() * 90);
        BluetoothOperationUtil.sendUUProEvent(point.x, point.y, down, false, false, new BleWriteCallbackWrapper());
    }

    @Override
    public void sendKey(int keyCode, boolean down) {
        BluetoothOperationUtil.sendUUProKeyCodeEvent(keyCode, down, new BleWriteCallbackWrapper());
    }
}
