/*
 * Single callback carrying how far the content was moved.
 */
package com.brivatia.sunlogin.interfaces;

/**
 * Told how far the content was scrolled up to keep the input above the keyboard.
 */
public interface OnViewMoveListener {
    void onViewMove(int scrollHeight);
}
