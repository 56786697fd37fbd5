/*
 * Callback through which MessageHandler hands each received push Intent on to the app.
 */
package com.brivatia.upush;

import android.content.Intent;

public interface IHandlerMessage {
    /**
     * 接收推送的消息
     * @param intent
     */
    void onMessage(Intent intent);
}
