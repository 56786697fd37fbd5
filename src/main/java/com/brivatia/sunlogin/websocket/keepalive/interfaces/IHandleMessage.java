/*
 * Two callback groups: login errors and broker sessions with their ping interval, and upgrade
 * notices with a delay that NotificationSocketUtils treats as seconds.
 */
package com.brivatia.sunlogin.websocket.keepalive.interfaces;

/**
 * Receivers of the messages that WebSocketMQ takes out of the keepalive frames.
 */
public interface IHandleMessage {

    interface INormalMessageHandler {
        void loginError(long serialNumber, long errorCode, String message);

        void brokerSession(String sessionId, long pingInterval);
    }

    interface IUpgradeMessageHandler {
        void upgradeMessage(long remoteId, int delay);
    }
}
