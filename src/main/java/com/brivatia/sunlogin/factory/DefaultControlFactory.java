package com.brivatia.sunlogin.factory;

/**
 * Remote input through the root shell (type 1, the default).
 */
public class DefaultControlFactory implements IControlFactory {
    private static final DefaultControlFactory INSTANCE = new DefaultControlFactory();

    private DefaultControlFactory() {
    }

    public static DefaultControlFactory getInstance() {
        return INSTANCE;
    }
}
