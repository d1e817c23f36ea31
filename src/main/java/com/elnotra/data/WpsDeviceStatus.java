/*
 * Two device states with lower-case text forms; fromValue matches exactly, so "associated" gives
 * ASSOCIATED while "Associated" or null throws IllegalArgumentException.
 */
package com.elnotra.data;

public enum WpsDeviceStatus {

    SEARCHING("searching"),
    ASSOCIATED("associated");

    private final String value;

    WpsDeviceStatus(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static WpsDeviceStatus fromValue(String v) {
        for (WpsDeviceStatus c: WpsDeviceStatus.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
