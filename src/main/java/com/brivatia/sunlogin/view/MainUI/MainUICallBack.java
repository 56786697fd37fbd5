/*
 * Callback types that MainUIModel uses to forward RemoteClientJNI listener events into its
 * Flowable emitters; only the control-list callback has an error path.
 */
package com.brivatia.sunlogin.view.MainUI;

import com.brivatia.sunlogin.login.ServiceStatus;

public interface MainUICallBack {

     interface GetControlCallBack {
        void onSuccess(String controlList);

        void onError();
    }

     interface GetStatusCallBack {
        void onSuccess(ServiceStatus serviceStatus);
    }

     interface onUpdateHostCallBack {
        void onUpdateHost(String action);
    }

     interface getPluginEventCallBack {
        void onPluginEvent(int status, int index, String pluginName);
    }

}
