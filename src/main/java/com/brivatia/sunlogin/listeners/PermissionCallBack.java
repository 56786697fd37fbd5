/*
 * Reports whether a permission request succeeded or failed.
 */
package com.brivatia.sunlogin.listeners;

public interface PermissionCallBack {

    void onSuccess();

    void onError();

}
