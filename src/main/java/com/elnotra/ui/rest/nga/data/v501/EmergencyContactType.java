/*
 * Two contact kinds with capitalised wire strings: fromValue maps "Verify" to VERIFY and throws
 * IllegalArgumentException for "verify" or any other string.
 */
package com.elnotra.ui.rest.nga.data.v501;

public enum EmergencyContactType {

    VERIFY("Verify"),
    NOTIFY("Notify");
    private final String value;

    EmergencyContactType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static EmergencyContactType fromValue(String v) {
        for (EmergencyContactType c: EmergencyContactType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
