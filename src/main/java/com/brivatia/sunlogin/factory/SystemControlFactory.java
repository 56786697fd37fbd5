package com.brivatia.sunlogin.factory;

/**
 * Remote input through the system-signed input injection (type 3).
 */
public class SystemControlFactory implements IControlFactory {
    private static final SystemControlFactory INSTANCE = new SystemControlFactory();

    private SystemControlFactory() {
    }

    public static SystemControlFactory getInstance() {
        return INSTANCE;
    }
}
