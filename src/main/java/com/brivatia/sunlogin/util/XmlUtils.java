/*
 * Fills a new instance of a given class from an XML response by reflection. toBean cuts the text
 * after the first closing response tag and parses it with dom4j; getNodeTypes then walks the
 * class's own fields. A field marked XmlStream takes the trimmed text of the first element with
 * that name found depth-first, and one marked XmlStreamAttr takes the text of the first element
 * whose name and one attribute match. toFieldType turns that text into the field's type, and
 * failures are printed, leaving fields at their defaults or the result null.
 */
package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import com.brivatia.sunlogin.annotation.TypeAttrs;
import com.brivatia.sunlogin.annotation.XmlStream;
import com.brivatia.sunlogin.annotation.XmlStreamAttr;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class XmlUtils {

    private static final String TAG = XmlUtils.class.getSimpleName();
    /**
     * Synchronized on the class, so one conversion runs at a time; returns null if xmlStr is null,
     * the XML fails to parse or the class cannot be built.
     */
    public static synchronized <T> T toBean(Class<T> clazz, String xmlStr) {
        T t = null;
        try {
            SAXReader reader = new SAXReader();
            // External entities are never resolved
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            // Drops anything after the first closing response tag and puts the tag back, so
            // <response>a</response>tail becomes <response>a</response>; without the tag the whole
            // text is kept and one closing tag is appended.
            String[] temp = xmlStr.split("</response>");
            xmlStr = temp[0] + "</response>";
            byte[] bytes = xmlStr.getBytes();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            // 将字符串转为XML
            Document document = reader.read(inputStream);
            // 获取根节点
            Element rootElement = document.getRootElement();
            t = getNodeTypes(rootElement, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    private static <T> T getNodeTypes(Element rootElement, Class<T> clazz) {
        T t = null;
        try {
            // Needs an accessible no-argument constructor; otherwise the exception is printed and
            // null is returned.
            t = clazz.newInstance();
            // Only fields declared in this class are read, not inherited ones, and their order is
            // not fixed.
            List<Field> fields = Arrays.asList(clazz.getDeclaredFields());
            if (fields.size() > 0) {
                for (int i = 0; i < fields.size(); i++) {
                    Field f = fields.get(i);
                    f.setAccessible(true);
                    // getNode returns an empty string when no element matches; a String field then
                    // becomes empty, a Boolean false, and numeric fields fail to parse and keep
                    // their defaults.
                    if (f.isAnnotationPresent(XmlStream.class)) {
                        for (Annotation a : f.getDeclaredAnnotations()) {
                            if (a.annotationType().equals(XmlStream.class)) {
                                XmlStream xmlstream = (XmlStream) a;
                                String nodeName = xmlstream.value();
                                try {
                                    Object o = toFieldType(f, getNode(rootElement, nodeName));
                                    if (o != null) {
                                        f.set(t, o);
                                    }
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        f.setAccessible(false);
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    // The three annotation values become a TypeAttrs that must match element name,
                    // attribute name and attribute value exactly.
                    if (f.isAnnotationPresent(XmlStreamAttr.class)) {
                        for (Annotation a : f.getDeclaredAnnotations()) {
                            if (a.annotationType().equals(XmlStreamAttr.class)) {
                                XmlStreamAttr attrs = (XmlStreamAttr) a;
                                String type = attrs.type();
                                String typeName = attrs.typeName();
                                String typeValue = attrs.typeValue();
                                TypeAttrs typeAttrs = new TypeAttrs();
                                typeAttrs.setType(type);
                                typeAttrs.setTypeName(typeName);
                                typeAttrs.setTypeValue(typeValue);
                                try {
                                    Object o = toFieldType(f, getNode(rootElement, typeAttrs));
                                    if (o != null) {
                                        f.set(t, o);
                                    }
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        f.setAccessible(false);
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Chooses the conversion from the text of the field's generic type, so only String and the
     * boxed or primitive Integer, Double, Boolean, Float, Long and Short are handled; any other
     * type returns null and the field keeps its value. An int field with text 42 gets Integer 42,
     * which Field.set unboxes.
     */
    private static Object toFieldType(Field f, String nodeText) {
        try {
            String type = f.getGenericType().toString();
            LogUtil.d("type", "type:" + type + "value:" + nodeText);
            if (type.equals("class java.lang.String")) {
                return nodeText;
            } else if (type.equals("class java.lang.Integer") || type.equals("int")) {
                return Integer.valueOf(nodeText);
            } else if (type.equals("class java.lang.Double") || type.equals("double")) {
                return Double.valueOf(nodeText);
            } else if (type.equals("class java.lang.Boolean") || type.equals("boolean")) {
                return Boolean.valueOf(nodeText);
            } else if (type.equals("class java.lang.Float") || type.equals("float")) {
                return Float.valueOf(nodeText);
            } else if (type.equals("class java.lang.Long") || type.equals("long")) {
                return Long.valueOf(nodeText);
            } else if (type.equals("class java.lang.Short") || type.equals("short")) {
                // Text out of range, such as 40000 for a short, throws and the method returns
                // null.
                return new Short(nodeText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Depth-first search by name, starting with the element itself. A matching element with empty
     * text returns empty from its branch, so the parent moves on and a later element of the same
     * name can win; an empty name returns empty at once.
     */
    private static String getNode(Element rootElement, String nodeName) {
        String string = "";
        if (!TextUtils.isEmpty(nodeName)) {
            if (rootElement.getName().equals(nodeName)) {
                return rootElement.getTextTrim();
            } else {
                List<Element> elements = rootElement.elements();
                for (Element element : elements) {
                    string = getNode(element, nodeName);
                    if (!TextUtils.isEmpty(string)) {
                        break;
                    }
                }
            }
        }
        return string;
    }

    /**
     * An element matches when its name equals type and any one attribute has both the given name
     * and value. A match returns at once even with empty text, so its children are not searched,
     * but the parent then tries the next sibling.
     */
    private static String getNode(Element rootElement, TypeAttrs typeAttrs) {
        String string = "";
        if (typeAttrs != null) {
            List<Attribute> attributes = rootElement.attributes();
            for (Attribute attribute : attributes) {
                if (rootElement.getName().equals(typeAttrs.getType()) && attribute.getName().equals(typeAttrs.getTypeName()) && attribute.getValue().equals(typeAttrs.getTypeValue())) {
                    return rootElement.getTextTrim();
                }
            }
            List<Element> elements = rootElement.elements();
            for (Element element : elements) {
                string = getNode(element, typeAttrs);
                if (!TextUtils.isEmpty(string)) {
                    break;
                }
            }
        }
        return string;
    }
}
