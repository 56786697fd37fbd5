/*
 * Callbacks that show and dismiss a controller's request for password-free access.
 */
package com.brivatia.sunlogin.interfaces;

/**
 * A controller asking for access without a password: show (and count down) or close the request.
 */
public interface IFastCodeRequestListener {
    void showRequestDialog(long time, String name);

    void onDismissRequest();
}
