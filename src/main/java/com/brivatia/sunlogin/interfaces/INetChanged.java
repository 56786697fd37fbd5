/*
 * Callback told when a network becomes available for use.
 */
package com.brivatia.sunlogin.interfaces;

import android.net.Network;

public interface INetChanged {
    void onAvailable(Network network);
}
