// Stand-in for the server side of the vendor's keepalive websocket (the broker behind
// Api.CLIENT_LOGIN's endpoint). It writes the frames the app's dispatch/MessageParse reads: a
// broker/Session on connect and, when the ApiServer holds an upgrade, a batchdeploy/UpgradeNotification
// to the terminal bound under its remote id (ApiServer.offerUpgrade).
package com.brivatia.stubserver;

import com.google.protobuf.MessageLite;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import dto.Controlclient;
import notify.Notification;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.Buffer;
import okio.ByteString;

/**
 * Sends a session frame with a random id and a 30-second TTL on open, then registers with the
 * ApiServer under clientId; closing or failure unregisters it. upgradeNotice needs onOpen to have
 * run, since it uses the socket kept there.
 */
public class KeepaliveSocket extends WebSocketListener {
    static final String BROKER_SESSION = "broker/Session";
    static final String UPGRADE_NOTIFICATION = "batchdeploy/UpgradeNotification";
    static final long SESSION_TTL_S = 30;

    private final ApiServer server;
    private final String clientId;
    private final AtomicLong serial = new AtomicLong();
    private volatile WebSocket socket;

    public KeepaliveSocket(ApiServer server, String clientId) {
        this.server = server;
        this.clientId = clientId;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        socket = webSocket;
        webSocket.send(frame(BROKER_SESSION, Controlclient.Session.newBuilder()
                .setSessionId(UUID.randomUUID().toString()).setTtl(SESSION_TTL_S).build()));
        server.keepaliveOpened(clientId, this);
    }

    /** No spread delay. */
    void upgradeNotice(long remoteId) {
        socket.send(frame(UPGRADE_NOTIFICATION, Notification.BatchdeployNotification.newBuilder()
                .setRemoteId(remoteId).setDelay(0).build()));
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(code, null);
        server.keepaliveClosed(clientId, this);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        server.keepaliveClosed(clientId, this);
    }

    /** 8-byte serial, show type, one spare byte, 4-byte mask 0 (no flexible header), then the Payload. */
    ByteString frame(String description, MessageLite body) {
        Controlclient.Payload payload = Controlclient.Payload.newBuilder()
                .setMd(Controlclient.Metadata.newBuilder().setDescription(description))
                .setBody(body.toByteString()).build();
        return new Buffer().writeLong(serial.incrementAndGet()).writeByte(0).writeByte(0).writeInt(0)
                .write(payload.toByteArray()).readByteString();
    }
}
