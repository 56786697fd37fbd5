package com.brivatia.sunlogin.entity;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Flat server XML reply, such as <result><code>0</code><message>ok</message></result>, as a map
 * of each element holding text to that text.
 */
public class CustomXml2Map {

    /**
     * Adds the pairs to map (a new one when null) and returns it. Malformed XML throws
     * IllegalArgumentException.
     */
    public static Map<String, String> parseImageXml(String xml, Map<String, String> map) {
        Map<String, String> result = map != null ? map : new HashMap<>();
        if (xml == null) {
            return result;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String name = null;
            StringBuilder text = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();
                    text.setLength(0);
                } else if (event == XmlPullParser.TEXT && name != null) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals(name)) {
                        result.put(name, text.toString().trim());
                    }
                    name = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("not an XML reply: " + e.getMessage(), e);
        }
        return result;
    }
}
