/*
 * Enumerates two cleanup modes, each paired with the exact text that value returns and fromValue
 * reads back.
 */
package com.elnotra.ui.rest.nga.data.v501;

public enum ScheduleCleanup {

    NONE("None"),
    AUTO("Auto");
    private final String value;
    ScheduleCleanup(String v) {
        value = v;
    }

    public final String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match: "Auto" gives AUTO, while "auto" or null throws
     * IllegalArgumentException carrying the input.
     */
    public static ScheduleCleanup fromValue(String v) {
        for (ScheduleCleanup c: ScheduleCleanup.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
