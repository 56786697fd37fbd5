/*
 * Singleton hub between the socket and the app. Outgoing frames go out through WebSocketClient,
 * incoming frames go to MessageParse, and decoded results come back through the IMessageParse
 * callbacks to the registered normal and upgrade handlers. Sends that carry a MessageInfo are
 * recorded by serial number in pendingMessages. Creating the instance is what registers it with
 * MessageParse, so getInstance must have run before incoming frames can be delivered.
 */
package com.brivatia.sunlogin.websocket.keepalive.dispatch;

import android.util.ArrayMap;
import android.util.Log;

import com.brivatia.sunlogin.websocket.keepalive.WebSocketClient;
import com.brivatia.sunlogin.websocket.keepalive.WebSocketManager;
import com.brivatia.sunlogin.websocket.keepalive.bean.MessageInfo;
import com.brivatia.sunlogin.websocket.keepalive.constant.WebSocketDao;
import com.brivatia.sunlogin.websocket.keepalive.constant.WebSocketDao.DESCRIPTION;
import com.brivatia.sunlogin.websocket.keepalive.interfaces.IHandleMessage;
import com.brivatia.sunlogin.websocket.keepalive.interfaces.IMessageParse;

import java.nio.ByteBuffer;

import notify.Notification;

import okio.ByteString;

public class WebSocketMQ implements IMessageParse {
    private static final String TAG = WebSocketManager.class.getSimpleName();
    private static volatile WebSocketMQ instance;
    private static final boolean DEBUG = WebSocketDao.DEBUG;
    /**
     * Keyed by serial number. An entry stays until a general reply or an error with that serial
     * arrives, and broker session replies remove nothing.
     */
    private final ArrayMap<Long, MessageInfo> pendingMessages = new ArrayMap<>();
    private IHandleMessage.INormalMessageHandler iNormalMessageHandler;
    private IHandleMessage.IUpgradeMessageHandler iUpgradeMessageHandler;

    private WebSocketMQ() {
        // Registers itself as MessageParse's only listener, replacing whatever was registered
        // before.
        MessageParse.getInstance().setWebSocketMessageDispatch(this);
    }

    public static WebSocketMQ getInstance() {
        if (null == instance) {
            synchronized (WebSocketMQ.class) {
                if (null == instance) {
                    instance = new WebSocketMQ();
                }
            }
        }
        return instance;
    }

    /**
     * 设置一般的回调
     *
     * @param iNormalMessageHandler
     */
    public void setNormalMessageHandler(IHandleMessage.INormalMessageHandler iNormalMessageHandler) {
        this.iNormalMessageHandler = iNormalMessageHandler;
    }

    /**
     * 升级提示语方式回调
     *
     * @param iUpgradeMessageHandler
     */
    public void setUpgradeMessageHandler(IHandleMessage.IUpgradeMessageHandler iUpgradeMessageHandler) {
        this.iUpgradeMessageHandler = iUpgradeMessageHandler;
    }

    /**
     * 封装发送的消息
     *
     * @param messageInfo
     * @param byteBuffer
     */
    public void sendMessage(MessageInfo messageInfo, ByteBuffer byteBuffer) {
        // Stored before sending, so an error reply arriving quickly can still find the entry. The
        // entry is removed when any reply with the same serial comes back.
        pendingMessages.put(messageInfo.getSerialNumber(), messageInfo);
        // ByteString.of copies the bytes from the buffer's position to its limit, so the buffer
        // must already be positioned at the data to send.
        ByteString byteString = ByteString.of(byteBuffer);
        WebSocketClient.getInstance().sendMessage(byteString);
    }

    /**
     * 合成过的数据直接操作的方式
     *
     * @param byteBuffer
     */
    public void sendMessage(ByteBuffer byteBuffer) {
        // Sent without an entry in pendingMessages, so a reply to it cannot be matched to a
        // MessageInfo.
        WebSocketClient.getInstance().sendMessage(ByteString.of(byteBuffer));
    }

    /**
     * bytes 接收方式
     *
     * @param byteString
     */
    public void handleMessage(ByteString byteString) {
        MessageParse.getInstance().dispatchMessage(byteString);
    }

    /**
     * string 接收方式
     *
     * @param text
     */
    public void handleMessage(String text) {
        MessageParse.getInstance().dispatchMessage(text);
    }

    /**
     * 服务端下发的sessionId 和ttl
     *
     * @param sessionId
     * @param ttl
     */
    @Override
    public void dispatchBrokerSession(long serialNumber, String sessionId, long ttl) {
        // The serial number is not used here, and no pending entry is removed for session replies.
        handleBrokerSession(sessionId, ttl);
    }

    /**
     * 登录遇见的错误
     *
     * @param serialNumber
     * @param errorCode
     * @param message
     */
    @Override
    public void dispatchLoginError(long serialNumber, int errorCode, String message) {
        handleLoginError(serialNumber, errorCode, message);
    }

    /**
     * 服务端下发类型
     *
     * @param serialNumber
     * @param description
     * @param dataType
     * @param body
     */
    @Override
    public void dispatchMessage(long serialNumber, String description, byte dataType, com.google.protobuf.ByteString body) {
        // Removed before the body is examined, so the entry is gone even if parsing below fails.
        pendingMessages.remove(serialNumber);
        try {
            if (DESCRIPTION.CLIENT_MESSAGE.equals(description)) {
                body.toStringUtf8();
            } else if (DESCRIPTION.UPGRADE_NOTIFICATION.equals(description)) {
                // Upgrade notifications carry a remote id and a delay. These reach the upgrade
                // handler only if one is set; otherwise they are dropped after parsing.
                Notification.BatchdeployNotification batchdeployNotification = Notification.BatchdeployNotification.parseFrom(body);
                int delay = batchdeployNotification.getDelay();
                long remoteId = batchdeployNotification.getRemoteId();
                if (iUpgradeMessageHandler != null) {
                    iUpgradeMessageHandler.upgradeMessage(remoteId, delay);
                }
            }
        } catch (Exception e) {
            // Parse failures are logged and are not passed to any handler.
            Log.i(TAG, "dispatchMessage fail exception " + e.getMessage());
        }
    }

    private void handleBrokerSession(String sessionId, long ttl) {
        if (iNormalMessageHandler != null) {
            iNormalMessageHandler.brokerSession(sessionId, ttl);
        }
    }

    /**
     * Whether or not the serial was pending, the error is always forwarded to handleNormalError. A
     * matching pending entry is just removed first.
     */
    private void handleLoginError(long serialNumber, int errorCode, String message) {
        if (pendingMessages != null) {
            MessageInfo messageInfo = pendingMessages.get(serialNumber);
            if (messageInfo != null) {
                pendingMessages.remove(serialNumber);
                handleNormalError(serialNumber, errorCode, message);
            } else {
                handleNormalError(serialNumber, errorCode, message);
            }
        } else {
            handleNormalError(serialNumber, errorCode, message);
        }
    }

    /**
     * The int error code from MessageParse is widened to long here.
     */
    private void handleNormalError(long serialNumber, long errorCode, String message) {
        if (iNormalMessageHandler != null) {
            iNormalMessageHandler.loginError(serialNumber, errorCode, message);
        }
    }
}
