package com.elnotra.ui.rest.nga.data.v501;

/**
 * The source from which the user is created: internal or external
 */
public enum AccountSource {

    INTERNAL("internal"),
    EXTERNAL("external");
    private final String value;

    AccountSource(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the wire value, so "Internal" or null throws
     * IllegalArgumentException.
     */
    public static AccountSource fromValue(String v) {
        for (AccountSource c : AccountSource.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
