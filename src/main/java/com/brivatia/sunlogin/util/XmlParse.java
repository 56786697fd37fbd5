/*
 * Pulls the text of a fixed set of tag names from an XML string into a flat map, ignoring nesting
 * and every other tag. A parse error is logged and whatever was read before it is returned, so the
 * map may be partial; empty input gives an empty map.
 */
package com.brivatia.sunlogin.util;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class XmlParse {
    /**
     * Names match case-sensitively, and a tag that occurs twice keeps the text of its last
     * occurrence.
     */
    public static final String[] parseTags = {"os", "mac", "osversion", "version", "userid", "account",
            "master_chatid", "plugin", "seats", "sid","support_pilot"};

    public static HashMap<String, String> parseXml(String xmlString) {
        HashMap<String, String> versionMap = new HashMap<>();
        if (!TextUtils.isEmpty(xmlString)) {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8)), "UTF-8");
                int eventCode = parser.getEventType();
                while (eventCode != XmlPullParser.END_DOCUMENT) {
                    switch (eventCode) {
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            for (String tag : parseTags) {
                                if (tag.equals(name)) {
                                    // nextText reads the element's text and moves to its end tag;
                                    // if the element holds child elements it throws, which ends
                                    // the whole parse.
                                    versionMap.put(name, parser.nextText());
                                    break;
                                }
                            }
                            break;
                    }
                    eventCode = parser.next();
                }
            } catch (Exception e) {
                LogUtil.i("SunloginClient" , "xmlParse >>>" + e.getMessage());
            }
        }
        return versionMap;
    }

}
