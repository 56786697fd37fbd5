/*
 * Asynchronous request for screen-capture consent; the result code and data arrive later through
 * the nested callback.
 */
package com.brivatia.sunlogin.interfaces;

import android.content.Intent;

/**
 * Asks the user for screen capture; the answer comes back through OnMediaProjectionCompleted.
 */
public interface IRequestMediaProjection {
    void requestMediaProjection(OnMediaProjectionCompleted completed);

    interface OnMediaProjectionCompleted {
        void onRequestCompleted(int resultCode, Intent data);
    }
}
