/*
 * Lists the device states with their lower-case wire strings; value() gives the string, and
 * fromValue maps a string back to its constant.
 */
package com.elnotra.ui.rest.nga.data.v501;

public enum DeviceStatus {

    NEW("new"),
    ONLINE("online"),
    AWOL("awol"),
    UNKNOWN("unknown"),
    INSTALLING("installing"),
    OK("ok"),
    MISSING("missing"),
    CONFIGURATION_FAILURE("configuration_failure"),
    UPGRADING("upgrading"),
    SEARCHING("searching"),
    CONFIGURING("configuring");
    private final String value;

    DeviceStatus(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares exactly, so "configuration_failure" gives CONFIGURATION_FAILURE, while "OK" or null
     * throws IllegalArgumentException carrying the input.
     */
    public static DeviceStatus fromValue(String v) {
        for (DeviceStatus c: DeviceStatus.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
