/*
 * Implements each DFU progress callback by writing one info-level log line that starts with the
 * event name and the device address, so a firmware update can be followed in the log without
 * handling any event. No state is kept. Each callback only logs and returns, so the log order is
 * the order in which the DFU library calls them.
 */
package com.brivatia.sunlogin.wrapper;

import com.brivatia.sunlogin.util.LogUtil;

import no.nordicsemi.android.dfu.DfuProgressListener;

public class DfuProgressListenerWrapper implements DfuProgressListener {
    /**
     * The tag comes from this class literal, so subclasses still log under this class's simple
     * name.
     */
    private static final String TAG = DfuProgressListenerWrapper.class.getSimpleName();
    @Override
    public void onDeviceConnecting(String deviceAddress) {
        LogUtil.i(TAG,"onDeviceConnecting>>>>>" + deviceAddress);
    }

    @Override
    public void onDeviceConnected(String deviceAddress) {
        LogUtil.i(TAG,"onDeviceConnected>>>>>" + deviceAddress);
    }

    @Override
    public void onDfuProcessStarting(String deviceAddress) {
        LogUtil.i(TAG,"onDfuProcessStarting>>>>>" + deviceAddress);
    }

    @Override
    public void onDfuProcessStarted(String deviceAddress) {
        LogUtil.i(TAG,"onDfuProcessStarted>>>>>" + deviceAddress);
    }

    @Override
    public void onEnablingDfuMode(String deviceAddress) {
        LogUtil.i(TAG,"onEnablingDfuMode>>>>>" + deviceAddress);
    }

    @Override
    public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
        // Only the address and percent reach the log, and speed, average speed and part counts are
        // dropped. Labels join with no separator, so 42 percent logs as the address followed
        // directly by percent>>>>42.
        LogUtil.i(TAG,"onProgressChanged>>>>>" + deviceAddress + "percent>>>>" + percent);
    }

    @Override
    public void onFirmwareValidating(String deviceAddress) {
        LogUtil.i(TAG,"onFirmwareValidating>>>>>" + deviceAddress);
    }

    @Override
    public void onDeviceDisconnecting(String deviceAddress) {
        LogUtil.i(TAG,"onDeviceDisconnecting>>>>>" + deviceAddress);
    }

    @Override
    public void onDeviceDisconnected(String deviceAddress) {
        LogUtil.i(TAG,"onDeviceDisconnected>>>>>" + deviceAddress);
    }

    @Override
    public void onDfuCompleted(String deviceAddress) {
        LogUtil.i(TAG,"onDfuCompleted>>>>>" + deviceAddress);
    }

    @Override
    public void onDfuAborted(String deviceAddress) {
        LogUtil.i(TAG,"onDfuAborted>>>>>" + deviceAddress);
    }

    @Override
    public void onError(String deviceAddress, int error, int errorType, String message) {
        // Errors log at info level like the other events, and the numeric error and errorType
        // codes are left out.
        LogUtil.i(TAG,"onError>>>>>" + deviceAddress + "message>>>>" + message);
    }
}
