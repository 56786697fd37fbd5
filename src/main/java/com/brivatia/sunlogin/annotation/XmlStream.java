/*
 * Marks a field, readable by reflection at runtime, with an optional string value that defaults to
 * empty.
 */
package com.brivatia.sunlogin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlStream {
    String value() default "";
}
