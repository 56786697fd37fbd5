/*
 * Decodes each binary frame from the socket and hands the result to one IMessageParse listener,
 * which WebSocketMQ registers as itself. A frame is a 14-byte fixed header, an optional
 * length-prefixed flexible header, and a protobuf Payload. The payload's metadata description
 * picks one of three branches: broker session, standard error, or any other message. Every failure
 * during decoding or inside the listener is caught and logged, so a bad frame is dropped and never
 * reaches the caller.
 */
package com.brivatia.sunlogin.websocket.keepalive.dispatch;

import android.util.Log;

import com.brivatia.sunlogin.util.DataConvertUtils;
import com.brivatia.sunlogin.websocket.keepalive.WebSocketManager;
import com.brivatia.sunlogin.websocket.keepalive.constant.WebSocketDao;
import com.brivatia.sunlogin.websocket.keepalive.constant.WebSocketDao.CONSTANT_INFO;
import com.brivatia.sunlogin.websocket.keepalive.constant.WebSocketDao.DESCRIPTION;
import com.brivatia.sunlogin.websocket.keepalive.constant.WebSocketDao.MSG_MASK;
import com.brivatia.sunlogin.websocket.keepalive.interfaces.IMessageParse;

import dto.Controlclient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okio.ByteString;

public class MessageParse {
    private static final String TAG = WebSocketManager.class.getSimpleName();
    private static final boolean DEBUG = WebSocketDao.DEBUG;
    private static volatile MessageParse instance;

    private MessageParse() {
    }

    public static MessageParse getInstance() {
        if (null == instance) {
            synchronized (MessageParse.class) {
                if (null == instance) {
                    instance = new MessageParse();
                }
            }
        }
        return instance;
    }

    /**
     * Single listener slot. With no listener set, frames are still decoded but their results are
     * discarded.
     */
    private IMessageParse parse;

    public void setWebSocketMessageDispatch(IMessageParse iMessageParse) {
        this.parse = iMessageParse;
    }

    /**
     * websocket 返回来的消息直接解析Header PayLoad
     *
     * @param messageByte
     */
    public void dispatchMessage(ByteString messageByte) {
        try {
            // Frames shorter than HEADER_SIZE are ignored without a log entry.
            if (messageByte != null && messageByte.size() >= CONSTANT_INFO.HEADER_SIZE) {
                // The buffer starts at position 0 with its limit at the frame size. Each relative
                // get below advances the position, so the reads must keep this order.
                ByteBuffer byteBuffer = messageByte.asByteBuffer();
                byte[] serialNumberByte = new byte[8];
                byte[] showTypeByte = new byte[1];
                byte[] upByte = new byte[1];
                byte[] maskStateByte = new byte[CONSTANT_INFO.MASK_FLEXIBLE_HEADER_LENGTH_SIZE];
                ByteBuffer newByte = byteBuffer.get(serialNumberByte, 0, serialNumberByte.length);
                newByte = newByte.get(showTypeByte, 0, showTypeByte.length);
                newByte = newByte.get(upByte, 0, upByte.length);
                newByte = newByte.get(maskStateByte, 0, maskStateByte.length);
                //获取SerialNumber 序列化值
                long serialNumber = DataConvertUtils.byteArray2Int64(serialNumberByte, ByteOrder.BIG_ENDIAN);
                //获取show Type 解析情况
                byte showType = showTypeByte[0];
                // Only the mask value decides whether a flexible header follows. The show type is
                // passed on to the listener unchanged.
                int maskState = DataConvertUtils.byteArray2Int(maskStateByte, ByteOrder.BIG_ENDIAN);
                int flexibleHeaderLength = 0;
                //获取FlexibleHeader
                if (maskState == MSG_MASK.MaskFlexibleHeader) {
                    // flexibleHeaderLength counts the 4-byte prefix plus the header bytes, for
                    // example 4 + 10 = 14 when the prefix holds 10.
                    flexibleHeaderLength = CONSTANT_INFO.MASK_FLEXIBLE_HEADER_LENGTH_SIZE;
                    byte[] flexibleHeaderLengthByte = new byte[CONSTANT_INFO.MASK_FLEXIBLE_HEADER_LENGTH_SIZE];
                    newByte = newByte.get(flexibleHeaderLengthByte, 0, flexibleHeaderLengthByte.length);
                    int flexibleHeaderSize = DataConvertUtils.byteArray2Int(flexibleHeaderLengthByte, ByteOrder.BIG_ENDIAN);
                    byte[] flexibleHeaderByte = new byte[flexibleHeaderSize];
                    // A length larger than the remaining bytes throws BufferUnderflowException,
                    // and a negative one throws NegativeArraySizeException. Both land in the catch
                    // below.
                    newByte = newByte.get(flexibleHeaderByte, 0, flexibleHeaderByte.length);
                    Controlclient.FlexibleHeader.parseFrom(flexibleHeaderByte);
                    flexibleHeaderLength = flexibleHeaderLength + flexibleHeaderSize;
                }

                // 获取proPayLoad
                int proPayLoadSize = newByte.limit() - CONSTANT_INFO.HEADER_SIZE - flexibleHeaderLength;
                // The payload is everything after the headers, computed from the limit, which is
                // the whole frame size. A 100-byte frame gives 100 - 14 = 86 bytes without a
                // flexible header, and 100 - 14 - 14 = 72 with a 10-byte one.
                byte[] proPayLoadByte = new byte[proPayLoadSize];
                //将buf中的字节写入dst
                newByte = newByte.get(proPayLoadByte, 0, proPayLoadByte.length);
                // Metadata
                Controlclient.Payload payload = Controlclient.Payload.parseFrom(proPayLoadByte);
                // The metadata description selects the branch. A protobuf parse failure here
                // throws and is logged.
                Controlclient.Metadata metadata = payload.getMd();
                String description = metadata.getDescription();
                // Broker session bodies carry a session id and a ttl, which are passed on with the
                // frame's serial number.
                if (DESCRIPTION.BROKER_SESSION.equals(description)) {
                    Controlclient.Session session = Controlclient.Session.parseFrom(payload.getBody());
                    //消息的sessionId 和ttl（维持连接的时长）
                    String sessionId = session.getSessionId();
                    long ttl = session.getTtl();
                    if (parse != null) {
                        parse.dispatchBrokerSession(serialNumber, sessionId, ttl);
                    }
                } else if (DESCRIPTION.ERROR_STDERR.equals(description)) {
                    //自定义异常
                    errors.Error.StdError stdError = errors.Error.StdError.parseFrom(payload.getBody());
                    // Standard error bodies become a code and a message for the listener's login
                    // error path.
                    int code = stdError.getStdCode();
                    String message = stdError.getMessage();
                    if (parse != null) {
                        parse.dispatchLoginError(serialNumber, code, message);
                    }
                } else {//其他数据表示有返回数据
                    if (parse != null) {
                        // Any other description, including an empty one, goes to the general path
                        // with the body still encoded.
                        parse.dispatchMessage(serialNumber, description, showType, payload.getBody());
                    }
                }
            }
        } catch (Exception e) {
            // This also catches exceptions thrown by the listener, so a failing handler only
            // produces a log line.
            Log.i(TAG, "dispatchMessage fail  exception " + e.getMessage());
        }
    }

    public void dispatchMessage(String message) {

    }
}
