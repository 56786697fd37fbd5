// Stand-in for FastBle (com.clj.fastble) BleException: an error code and a description.
package com.clj.fastble.exception;

/**
 * This class is concrete and not Serializable, unlike FastBle, where BleException is abstract and
 * has a subclass per error kind.
 */
public class BleException {
    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;
    /** Bluetooth is switched off (not in the published FastBle; the app shows a dialog for it). */
    public static final int ERROR_CODE_BLUETOOTH_OFF = 103;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
