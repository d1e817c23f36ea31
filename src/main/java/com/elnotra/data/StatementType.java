/*
 * Lists the four statement kinds, each paired with the text form that value() returns and
 * fromValue() parses back.
 */
package com.elnotra.data;

public enum StatementType {

    ASSIGN("Assign"),
    DURATION("Duration"),
    RECORD("Record"),
    CONDITIONAL("Conditional");

    private final String value;

    StatementType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the text exactly and case-sensitively, so "Assign" gives ASSIGN while "assign" or
     * null throws IllegalArgumentException.
     */
    public static StatementType fromValue(String v) {
        for (StatementType c: StatementType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
