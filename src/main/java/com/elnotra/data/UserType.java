/*
 * Three user kinds with capitalised text forms; fromValue matches exactly, so "Admin" gives ADMIN
 * but "admin" or null throws IllegalArgumentException.
 */
package com.elnotra.data;

public enum UserType {

    USER("User"),
    INSTALLER("Installer"),
    ADMIN("Admin");

    private final String value;

    UserType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static UserType fromValue(String v) {
        for (UserType c: UserType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
