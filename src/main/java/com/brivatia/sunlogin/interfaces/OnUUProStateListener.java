/*
 * Told when the UU Pro accessory drops its connection.
 */
package com.brivatia.sunlogin.interfaces;

public interface OnUUProStateListener {
    void onUUProDisConnect();
}
