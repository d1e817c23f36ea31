/*
 * Maps three modes to capitalised strings and back through value and fromValue.
 */
package com.elnotra.ui.rest.nga.data.v501;

public enum Mode {

    HOME("Home"),
    AWAY("Away"),
    STAY("Stay");
    private final String value;

    Mode(String v) {
        value = v;
    }

    /**
     * Matches by exact, case-sensitive equality: "Away" gives AWAY, while "AWAY" or null throw
     * IllegalArgumentException.
     */
    public static Mode fromValue(String v) {
        for (Mode c: Mode.values()) {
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
