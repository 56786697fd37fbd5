/*
 * Declares the callback through which the login model delivers each service status.
 */
package com.brivatia.sunlogin.view.LoginUI;

import com.brivatia.sunlogin.login.ServiceStatus;

public interface LoginUICallBack {

    interface onGetStatusCallBack {
        void onGetStatus(ServiceStatus status);
    }
}
