/*
 * Marks a field, readable by reflection at runtime, with three strings: type defaults to data,
 * typeName to name and typeValue to empty.
 */
package com.brivatia.sunlogin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlStreamAttr {
    String type() default "data";

    String typeName() default "name";

    String typeValue() default "";
}
