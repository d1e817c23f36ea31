/*
 * Maps six instance states to lower-case strings and back through value and fromValue.
 */
package com.elnotra.ui.rest.nga.data.v501;

public enum InstanceStatus {

    OK("ok"),
    OFFLINE("offline"),
    UNKNOWN("unknown"),
    MISSING("missing"),
    SEARCHING("searching"),
    CONFIGURATION_FAILURE("configuration_failure");
    private final String value;

    InstanceStatus(String v) {
        value = v;
    }

    /**
     * Matches by exact, case-sensitive equality, so "configuration_failure" yields
     * CONFIGURATION_FAILURE, while "OK" or null throw IllegalArgumentException.
     */
    public static InstanceStatus fromValue(String v) {
        for (InstanceStatus c: InstanceStatus.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    public final String value() {
        return value;
    }

}
