/*
 * Three outcomes of parsing a frame, each with the frame's serial number: a broker session with
 * its ttl, a login error, or any other message with its description, data-type byte and raw
 * protobuf body.
 */
package com.brivatia.sunlogin.websocket.keepalive.interfaces;

import com.google.protobuf.ByteString;

/**
 * Sink of the frames that MessageParse has split by their metadata description.
 */
public interface IMessageParse {
    void dispatchBrokerSession(long serialNumber, String sessionId, long ttl);

    void dispatchLoginError(long serialNumber, int errorCode, String message);

    void dispatchMessage(long serialNumber, String description, byte dataType, ByteString body);
}
