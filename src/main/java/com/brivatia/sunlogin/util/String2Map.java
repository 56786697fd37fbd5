/*
 * Parses XML with a pull parser, tracking only the most recent start tag and the text gathered
 * since it. An end tag that matches that start tag means the element held no child elements, so
 * its trimmed text is stored. Xml2Map is the forgiving entry point that swallows parse errors, and
 * putXml the raw one that throws.
 */
package com.brivatia.sunlogin.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class String2Map {

    /**
     * Flattens a server XML reply into element name -> trimmed text, for every element that holds
     * no child elements (e.g. {@code <result><error_code>0</error_code></result>} gives
     * error_code=0). A reply that is not XML gives the entries read before the error, often none.
     */
    public static HashMap<String, String> Xml2Map(String xml) {
        HashMap<String, String> map = new HashMap<>();
        // Null or blank input returns an empty map, never null; trimming also drops whitespace
        // before an XML declaration, which the parser would reject.
        if (xml == null || xml.trim().isEmpty()) {
            return map;
        }
        try {
            putXml(xml.trim(), map);
        } catch (Exception e) {
            LogUtil.e("String2Map", "Xml2Map: " + e.getMessage());
        }
        return map;
    }

    /**
     * Puts each text-only element of xml into map; stops with the parser's exception on
     * malformed XML, leaving the entries read before it.
     */
    public static void putXml(String xml, Map<String, String> map) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        String name = null;
        StringBuilder text = new StringBuilder();
        // Trace of <r><a>0</a><b>x</b></r>: a opens, text 0 arrives, a closes and matches, so a=0
        // is stored and name resets; b is stored the same way; r's end tag meets a null name, so r
        // is not stored.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                name = parser.getName();
                text.setLength(0);
            } else if (event == XmlPullParser.TEXT && name != null) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                if (parser.getName().equals(name)) {
                    // A repeated element name overwrites the earlier value, and an empty element
                    // such as <a></a> stores "".
                    map.put(name, text.toString().trim());
                }
                name = null;
            }
        }
    }
}
