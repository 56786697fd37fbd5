/*
 * Forwards screen-capture requests to the application object.
 */
package com.brivatia.sunlogin.interfaces;

import android.content.Context;

import com.brivatia.sunlogin.application.SunloginApplication;

/**
 * Asks the user for screen capture through the application, which opens TranslucentActivity and
 * hands the result to the callback.
 */
public class RequestMediaProjectionImpl implements IRequestMediaProjection {
    private final Context mContext;

    public RequestMediaProjectionImpl(Context context) {
        // The application context is kept because the cast below needs the SunloginApplication
        // instance; an activity context would fail that cast.
        mContext = context.getApplicationContext();
    }

    @Override
    public void requestMediaProjection(OnMediaProjectionCompleted completed) {
        ((SunloginApplication) mContext).requestMediaProjection(completed);
    }
}
