/*
 * Forwards each Intent given to onMessage to the IHandlerMessage supplied at construction, or
 * drops it when that listener is null. onNewIntent and onCreate only call the superclass.
 */
package com.brivatia.upush;

import android.content.Context;
import android.content.Intent;

import com.taobao.agoo.a_2;

public class MessageHandler extends a_2 {

    /**
     * Fixed once in the constructor and may be null, which onMessage checks on every call.
     */
    private final IHandlerMessage message;
    private final static String TAG = MessageHandler.class.getSimpleName();

    public MessageHandler(IHandlerMessage message) {
        this.message = message;
    }

    @Override
    public void onMessage(Intent intent) {
        if (message != null) {
            message.onMessage(intent);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onCreate(Context context, Intent intent) {
        super.onCreate(context, intent);
    }
}
