/*
 * Shared constants for the keepalive socket: frame header sizes and flags read by MessageParse,
 * description strings that pick how a reply is handled, and the JSON keys and parse error used by
 * WebSocketUtils.
 */
package com.brivatia.sunlogin.websocket.keepalive.constant;

public interface WebSocketDao {

    /**
     * Flexible Header 头标志
     */
    interface MSG_MASK {
        int NoMaskFlexibleHeader = 0;
        /**
         * MessageParse compares the 4-byte mask field with this value only. Any other value,
         * including 0 or 2, means no flexible header follows.
         */
        int MaskFlexibleHeader = 1;
        int MaskResponse = 2;
    }

    /**
     * description 进行区别处理的服务端返回的数据类型
     */
    interface DESCRIPTION {
        String BROKER_SESSION = "broker/Session";
        String ERROR_STDERR = "errors/StdErr";   // 自定义异常 报错信息
        String CLIENT_MESSAGE = "client-message/ClientMessage"; // 服务端下发消息
        String UPGRADE_NOTIFICATION = "batchdeploy/UpgradeNotification"; // 提醒升级
    }

    /**
     * 登录时类型选择
     */
    interface LOGIN_TYPE {
        String TYPE_WS = "ws";
        String TYPE_WSS = "wss";
    }

    /**
     * 登录 special 类型
     */
    interface FEATURE_TYPE {
        String TYPE_2 = "type_2";
    }

    /**
     * 默认的常量信息
     */
    interface CONSTANT_INFO {
        int INVALID_AUTHORIZATION = 16408581;

        /**
         * 14 bytes: 8 for the serial number, 1 for the show type, 1 more byte, and 4 for the mask
         * field.
         */
        int HEADER_SIZE = 14;
        /**
         * MessageParse uses this both as the size of the mask field and as the size of the length
         * prefix in front of a flexible header.
         */
        int MASK_FLEXIBLE_HEADER_LENGTH_SIZE = 4;

        int PARSE_JSON_ERROR_CODE = 1010;
        String PARSE_JSON_ERROR_MSG = "parse_json_error_msg";

        String RETRY_AFTER = "Retry-After";

        String USER_AGENT = "User-Agent";

        String CLIENT_AUTH = "client_auth";
        String CLIENT_ID = "client_id";
        String AUTH = "auth";
        String SECRET = "secret";
        String END_POINT = "endpoint";
        String REQUEST_TIME = "request_time";
        String EXPIRE_TTL = "expire_ttl";

        String EX_CLIENT_ID = "EX-Clientid";
        String EX_CLIENT_AUTH = "EX-Client-Auth";
        String WSS_LOGIN_INFO = "Wss-Login-Info";
        String LOGIN_TARGET = "login_target";

    }

    /**
     * 消息分发返回来的类型判断
     */
    interface DISPATCH_MESSAGE {
        //获取p2p 地址
        String DISPATCH_P2P_ADDR = "remote-access/DispatchP2PServerResponse";
    }


    /**
     * Copied into the static DEBUG fields of MessageParse and WebSocketMQ.
     */
    boolean DEBUG = false;

}
