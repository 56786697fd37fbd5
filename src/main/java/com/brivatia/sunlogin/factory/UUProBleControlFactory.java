package com.brivatia.sunlogin.factory;

/**
 * Remote input through the UU Pro Bluetooth accessory (type 4).
 */
public class UUProBleControlFactory implements IControlFactory {
    private static final UUProBleControlFactory INSTANCE = new UUProBleControlFactory();

    private UUProBleControlFactory() {
    }

    public static UUProBleControlFactory getInstance() {
        return INSTANCE;
    }
}
