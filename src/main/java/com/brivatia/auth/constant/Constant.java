/*
 * Full-screen mode codes 0 and 1, with a two-entry label array.
 */
package com.brivatia.auth.constant;

/*****
 * 授权常量
 */
public interface Constant {
    String[] TYPES={"全屏（竖屏）","全屏（横屏）"};

    int FULL_PORT = 0;

    int FULL_LAND = 1;
}
