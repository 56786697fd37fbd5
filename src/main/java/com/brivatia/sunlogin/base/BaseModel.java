/*
 * An empty interface that declares no methods or constants.
 */
package com.brivatia.sunlogin.base;

public interface BaseModel {
}
