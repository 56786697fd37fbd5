package com.brivatia.sunlogin.factory;

/**
 * A way of injecting remote input on this device, chosen by OrayControlFactoryUtils.
 */
public interface IControlFactory {
}
