/*
 * Maps four phone categories to capitalised strings and back through value and fromValue.
 */
package com.elnotra.ui.rest.nga.data.v501;

public enum PhoneType {

    MOBILE("Mobile"),
    HOME("Home"),
    WORK("Work"),
    OTHER("Other");
    private final String value;

    PhoneType(String v) {
        value = v;
    }

    /**
     * Matches by exact, case-sensitive equality: "Mobile" yields MOBILE, but "mobile" or null
     * throw IllegalArgumentException carrying the input.
     */
    public static PhoneType fromValue(String v) {
        for (PhoneType c: PhoneType.values()) {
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
