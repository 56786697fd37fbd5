/*
 * Immutable device description fixed in the constructor. The seven values are stored as given,
 * without null checks, and only two are read back, under the names the engine uses.
 */
package com.brivatia.sunlogin.bean;

/**
 * Description of this device handed to the engine at sign-in. The host name is the device model
 * and the MAC address is the device unique id.
 */
public class ClientInfoBean {
    private final String model;
    private final String uuid;
    private final String processor;
    private final String memory;
    private final String appVersion;
    private final String osVersion;
    private final String language;

    /**
     * All parameters are Strings, so swapping two of them still compiles.
     */
    public ClientInfoBean(String model, String uuid, String processor, String memory,
                          String appVersion, String osVersion, String language) {
        this.model = model;
        this.uuid = uuid;
        this.processor = processor;
        this.memory = memory;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.language = language;
    }

    public String getHostName() {
        return model;
    }

    public String getMacAddress() {
        return uuid;
    }
}
