/*
 * Pulls the trimmed text of every column element whose name attribute is "key" out of a reply that
 * embeds a response block. getResult cuts that block out, parses it with dom4j and walks the tree
 * through getNodes. getNodes appends to the shared static list mLists, so it must run only after
 * getResult has created that list. On any failure null is returned instead of a list.
 */
package com.brivatia.sunlogin.util;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class LoginResultParse {

    /**
     * A new list is created on each getResult call and then returned. A later call replaces the
     * field but does not change a list already handed out.
     */
    private static ArrayList<String> mLists;

    public static ArrayList<String> getResult(String xml) {
        try {
            SAXReader reader = new SAXReader();
            // 不解析外部实体
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

            // Only the text between the first <response> and the next </response> is parsed.
            // Without the tag the indexing throws, the catch logs it, and null is returned.
            String[] xmlStrings = xml.split("<response>");
            String afterOpenTag = xmlStrings[1];

            // When no closing tag follows, parts[0] is the whole remainder after the opening tag.
            String[] parts = afterOpenTag.split("</response>");

            // The tags are added back so the cut text has a single root. Example:
            // "x<response><a/></response>y" becomes "<response><a/></response>".
            String responseXml = "<response>" + parts[0] + "</response>";
            // 字符串转xml文档
            // 获取根节点
            mLists = new ArrayList<String>();
            getNodes(reader.read(new ByteArrayInputStream(responseXml.getBytes())).getRootElement());
        } catch (Exception e) {
            e.printStackTrace();
            // A split or parse failure leaves null, so callers must check for null rather than for
            // an empty list.
            mLists = null;
        }
        return mLists;

    }

    /**
     * 递归收集name属性为key的column节点文本
     **/
    public static void getNodes(Element node) {
    	
        // 获取当前节点下的属性
        List<Attribute> attrs = node.attributes();
        for (Attribute attribute : attrs) {
        	
        	String nodeName 	= node.getName();
        	String attrName 	= attribute.getName();
        	String attrValue 	= attribute.getValue();
        	
            // Example: a column element with name="key" and text " abc " adds "abc", while
            // name="id" adds nothing.
            if (nodeName.equals("column") && attrName.equals("name") && attrValue.equals("key")) {
                mLists.add(node.getTextTrim());
            }
        }
        // Children are visited depth-first in document order, so keys appear in the list in the
        // order they occur.
        for (Element element : node.elements()) {
            getNodes(element);
        }
    }
}
