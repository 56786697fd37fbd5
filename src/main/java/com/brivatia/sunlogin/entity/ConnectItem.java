/*
 * One session's address, start time, plugin and index as the engine reports them, each set
 * separately. getConnectIP returns the stored address unchanged. getConnectTime reparses the
 * engine's fixed-format time and rewrites it in the device's own date and time style.
 */
package com.brivatia.sunlogin.entity;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One open session of a controller: its address, the time it connected ("yyyy-MM-dd HH:mm:ss"
 * from the engine), the plugin and the engine's session index. The connection list shows the
 * same address and time under the names connectIP / connectTime.
 */
public class ConnectItem {
    private static final String ENGINE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private String releaseIP;
    private String releaseTime;
    private String plugin;
    private int index;

    public String getReleaseIP() {
        return releaseIP;
    }

    public void setReleaseIP(String releaseIP) {
        this.releaseIP = releaseIP;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getConnectIP() {
        return releaseIP;
    }

    /**
     * The connect time in the user's date and time format; a time in another form is shown as
     * the engine gave it.
     */
    public String getConnectTime(Context context) {
        // Null and empty both give an empty string, never null.
        if (TextUtils.isEmpty(releaseTime)) {
            return "";
        }
        try {
            // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US
            // keeps the digits parsing the same under any device language. Parsing starts at the
            // beginning and ignores text after the seconds. Parse and display both use the default
            // time zone, so the time is not shifted.
            Date date = new SimpleDateFormat(ENGINE_TIME_FORMAT, Locale.US).parse(releaseTime);
            return DateFormat.getDateFormat(context).format(date) + " "
                    + DateFormat.getTimeFormat(context).format(date);
        } catch (ParseException e) {
            return releaseTime;
        }
    }
}
