/*
 * Plain data holder describing one outgoing request. WebSocketMQ keeps it in its pending map under
 * serialNumber until a reply or error with that serial arrives, and toString prints every field.
 */
package com.brivatia.sunlogin.websocket.keepalive.bean;

/**
 * 请求数据的序列化辨识数据
 */
public class MessageInfo {
    /**
     * Key of WebSocketMQ's pending map and the same value MessageParse reads from the first 8
     * bytes of each reply frame, which is how replies are matched to requests.
     */
    private long serialNumber; // 序号
    private String description;
    private String message;
    private String remoteid;
    private String fastCode;


    public long getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRemoteid() {
        return remoteid;
    }

    public void setRemoteid(String remoteid) {
        this.remoteid = remoteid;
    }

    public String getFastCode() {
        return fastCode;
    }

    public void setFastCode(String fastCode) {
        this.fastCode = fastCode;
    }

    @Override
    public String toString() {
        return "MessageInfo{" +
                "serialNumber=" + serialNumber +
                ", description='" + description + '\'' +
                ", message='" + message + '\'' +
                ", remoteid='" + remoteid + '\'' +
                ", fastCode='" + fastCode + '\'' +
                '}';
    }
}
