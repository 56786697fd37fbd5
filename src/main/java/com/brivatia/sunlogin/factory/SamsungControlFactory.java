package com.brivatia.sunlogin.factory;

/**
 * Remote input through the Samsung input agent (type 2).
 */
public class SamsungControlFactory implements IControlFactory {
    private static final SamsungControlFactory INSTANCE = new SamsungControlFactory();

    private SamsungControlFactory() {
    }

    public static SamsungControlFactory getInstance() {
        return INSTANCE;
    }
}
