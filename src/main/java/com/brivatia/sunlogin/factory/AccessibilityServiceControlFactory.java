package com.brivatia.sunlogin.factory;

/**
 * Remote input through the accessibility service gestures (type 5).
 */
public class AccessibilityServiceControlFactory implements IControlFactory {
    private static final AccessibilityServiceControlFactory INSTANCE = new AccessibilityServiceControlFactory();

    private AccessibilityServiceControlFactory() {
    }

    public static AccessibilityServiceControlFactory getInstance() {
        return INSTANCE;
    }
}
