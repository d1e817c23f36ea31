/*
 * Maps each device category to its lower-case wire string, and fromValue does the reverse lookup
 * by scanning the constants.
 */
package com.elnotra.ui.rest.nga.data.v501;

public enum DeviceCategory {

    SENSOR("sensor"),
    CAMERA("camera"),
    THERMALSTAT("thermalstat"),
    LIGHTING("lighting"),
    KEYPAD("keypad"),
    KEYFOB("keyfob");
    private final String value;

    DeviceCategory(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Match is exact and case-sensitive: "lighting" gives LIGHTING, while "Lighting" or null
     * throws IllegalArgumentException.
     */
    public static DeviceCategory fromValue(String v) {
        for (DeviceCategory c: DeviceCategory.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
