/*
 * Fields have getters only and start null, so any getter may return null and callers must check
 * before showing the title or message.
 */
package com.brivatia.sunlogin.bean;

/**
 * A local notification: title and message shown, event and target url passed to the click
 * receiver.
 */
public class NoticeBean {
    private String title;
    private String message;
    private String event;
    private String target;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getEvent() {
        return event;
    }

    public String getTarget() {
        return target;
    }
}
