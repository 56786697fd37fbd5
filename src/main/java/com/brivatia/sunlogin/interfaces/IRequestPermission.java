/*
 * Single-method hook called while a permission request is in progress.
 */
package com.brivatia.sunlogin.interfaces;

/**
 * Told when the screen-capture permission is being asked.
 */
public interface IRequestPermission {
    void onRequestPermission();
}
