package com.brivatia.sunlogin.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the main screen: Bluetooth on/off, device connect/disconnect and unpairing.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    public interface OnBluetoothStateListener {
        void onStateOn();

        void onStateOff();

        void onDeviceConnect();

        void onDeviceDisConnect();

        void onDeviceBondNone();
    }

    private OnBluetoothStateListener listener;

    public void setOnBluetoothStateListener(OnBluetoothStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    listener.onStateOn();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    listener.onStateOff();
                }
                break;
            case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                int connection = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
                if (connection == BluetoothAdapter.STATE_CONNECTED) {
                    listener.onDeviceConnect();
                } else if (connection == BluetoothAdapter.STATE_DISCONNECTED) {
                    listener.onDeviceDisConnect();
                }
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                if (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR) == BluetoothDevice.BOND_NONE) {
                    listener.onDeviceBondNone();
                }
                break;
            default:
                break;
        }
    }
}
