/*
 * Turns accelerometer readings into shake messages sent to the given Handler. Readings from other
 * sensors and accuracy changes are ignored.
 */
package com.brivatia.sunlogin.listeners;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

public class ShakeListener implements SensorEventListener {
    private Handler mHandler;

    public static final int SHAKE_HANDLE_MESSAGE = 0;

    public ShakeListener(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // A shake is any axis above 17 m/s², about 1.7 g. There is no debounce, so one shake
            // can send several messages.
            if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17)) {
                mHandler.sendEmptyMessage(SHAKE_HANDLE_MESSAGE);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
