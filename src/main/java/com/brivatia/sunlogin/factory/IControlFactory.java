/*
 * Common contract of the input-injection back ends; each implementation is a singleton that
 * receives touch and key events as down/up pairs.
 */
package com.brivatia.sunlogin.factory;

/**
 * A way of injecting remote input on this device, chosen by OrayControlFactoryUtils. The engine hands
 * each controller's touch (screen pixels) and key (an Android key code), down and up, to the chosen way.
 */
public interface IControlFactory {
    void sendTouch(int x, int y, boolean down);

    void sendKey(int keyCode, boolean down);
}
