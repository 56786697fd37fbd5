/*
 * Mutable holder for one annotation's values. Every field is null until its setter runs, and
 * nothing checks that all three were supplied.
 */
package com.brivatia.sunlogin.annotation;

/**
 * The values of one @XmlStreamAttr: element name (type), attribute name (typeName) and the
 * attribute value that picks the element (typeValue).
 */
public class TypeAttrs {
    private String type;
    private String typeName;
    private String typeValue;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }
}
