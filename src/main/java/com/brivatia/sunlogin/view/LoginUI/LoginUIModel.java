/*
 * Turns the JNI client's status listener callbacks into a Flowable of ServiceStatus objects. Each
 * subscription registers a fresh inner listener and replaces any earlier one. That listener
 * forwards the error and status codes through the shared callback field to the emitter.
 * clearLoginStatus detaches the current listener.
 */
package com.brivatia.sunlogin.view.LoginUI;

import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.login.ServiceStatus;
import com.brivatia.sunlogin.util.LogUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public class LoginUIModel implements LoginUIContract.ILoginUIModel {
    private RemoteClientJNI.OnGetStatusListener mGetStatusListener;
    private LoginUICallBack.onGetStatusCallBack mGetStatusCallBack;

    @Override
    public Flowable<ServiceStatus> getLoginStatus(RemoteClientJNI remoteJNI) {
        // The stream never completes on its own. BUFFER keeps every status until the subscriber
        // takes it, and reports that arrive after cancellation are dropped.
        return Flowable.create(emitter ->
                getServiceStatus(remoteJNI, status -> {
                    if (!emitter.isCancelled()) {
                        emitter.onNext(status);
                    }
                }), BackpressureStrategy.BUFFER);
    }

    @Override
    public void clearLoginStatus(RemoteClientJNI remoteJNI) {
        LogUtil.i("SunloginClient", "clearLoginStatus, removeOnGetStatusListener");
        // The listener field stays set after removal, so a later call removes the same listener
        // again.
        if (mGetStatusListener != null) {
            remoteJNI.removeOnGetStatusListener(mGetStatusListener);
        }
    }

    private void getServiceStatus(RemoteClientJNI remoteJNI, LoginUICallBack.onGetStatusCallBack callBack) {
        this.mGetStatusCallBack = callBack;
        LogUtil.i("SunloginClient", "getServiceStatus, addOnGetStatusListener");
        // Removing the old listener first keeps at most one listener from this model registered,
        // so resubscribing does not deliver each status twice.
        if (mGetStatusListener != null) {
            remoteJNI.removeOnGetStatusListener(mGetStatusListener);
        }
        remoteJNI.addOnGetStatusListener(mGetStatusListener = new GetServiceStatusImpl());
    }

    private class GetServiceStatusImpl implements RemoteClientJNI.OnGetStatusListener {

        @Override
        public void OnGetServiceStatus(int error, int status) {
            if (mGetStatusCallBack != null) {
                ServiceStatus serviceStatus = new ServiceStatus();
                serviceStatus.setStatus(status);
                serviceStatus.setErrorCode(error);
                mGetStatusCallBack.onGetStatus(serviceStatus);
            }
        }
    }
}
