// Test fixture: plays the Knox firmware of a Samsung phone, which util.KnoxUtils reaches by name.
// With this class on the class path a device whose manufacturer is "samsung" counts as a Knox device.
package com.samsung.android.knox;

public class EnterpriseDeviceManager {
    /** A current Knox device: at least the lowest level KnoxUtils supports, and not an earlier one. */
    public static int getAPILevel() {
        return 33;
    }
}
