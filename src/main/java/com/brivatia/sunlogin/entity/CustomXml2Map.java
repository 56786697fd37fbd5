/*
 * Wraps String2Map.putXml so callers get a map back and deal with one exception type.
 */
package com.brivatia.sunlogin.entity;

import com.brivatia.sunlogin.util.String2Map;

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
        // A map that is passed in is filled in place and returned, so the caller's own map changes
        // too.
        Map<String, String> result = map != null ? map : new HashMap<>();
        // Null XML is not an error: the map comes back untouched, or empty when none was given.
        if (xml == null) {
            return result;
        }
        try {
            String2Map.putXml(xml, result);
        } catch (Exception e) {
            throw new IllegalArgumentException("not an XML reply: " + e.getMessage(), e);
        }
        return result;
    }
}
