/*
 * Enumerates four schedule kinds, each tied to a capitalised text form that value returns and
 * fromValue reads back.
 */
package com.elnotra.ui.rest.nga.data.v501;

public enum ScheduleType {

    ONETIME("Onetime"),
    REPEATING("Repeating"),
    RANDOM("Random"),
    MONITOR("Monitor");
    private final String value;
    ScheduleType(String v) {
        value = v;
    }

    public final String value() {
        return value;
    }

    /**
     * Linear case-sensitive scan: "Repeating" yields REPEATING, while "repeating" or null throws
     * IllegalArgumentException.
     */
    public static ScheduleType fromValue(String v) {
        for (ScheduleType c: ScheduleType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
