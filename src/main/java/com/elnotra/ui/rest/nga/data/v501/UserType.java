/*
 * Maps the three user roles to their exact display strings.
 */
package com.elnotra.ui.rest.nga.data.v501;

public enum UserType {

    USER("User"),

    INSTALLER("Installer"),

    ADMIN("Admin");
    private final String value;

    UserType(String v) {
        value = v;
    }

    public final String value() {
        return value;
    }

    public static UserType fromValue(String v) {
        for (UserType c: UserType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Matching is exact and case-sensitive, so a null or unknown string throws
        // IllegalArgumentException with that string.
        throw new IllegalArgumentException(v);
    }

}
