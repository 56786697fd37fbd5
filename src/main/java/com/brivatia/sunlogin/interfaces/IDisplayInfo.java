/*
 * Display facts read by the engine and the screen capturers.
 */
package com.brivatia.sunlogin.interfaces;

/**
 * The screen as the engine and the capturers see it; rotation in degrees.
 */
public interface IDisplayInfo {
    int getWidth();

    int getHeight();

    int getDensityDpi();

    int getRotation();
}
