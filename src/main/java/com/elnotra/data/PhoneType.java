package com.elnotra.data;

/**
 * Types of phone numbers that can be used to contact a user.
 * <ul>
 * <li>Mobile</li>
 * <li>Home</li>
 * <li>Work</li>
 * <li>Other</li>
 * </ul>
 */
public enum PhoneType {

    /**
     * Mobile phone
     */
    MOBILE("Mobile"),

    /**
     * Home phone
     */
    HOME("Home"),

    /**
     * Work phone
     */
    WORK("Work"),

    /**
     * Other phone
     */
    OTHER("Other");
    /**
     * Holds the capitalised text used by fromValue and value(), for example WORK maps to "Work".
     */
    private final String value;

    PhoneType(String value) {
        this.value = value;
    }

    /**
     * Matches the capitalised text such as "Mobile", not the constant name MOBILE, and is
     * case-sensitive. Unknown or null input throws IllegalArgumentException.
     */
    public static PhoneType fromValue(String value) {
        for (PhoneType c : PhoneType.values()) {
            if (c.value.equals(value)) {
                return c;
            }
        }
        throw new IllegalArgumentException(value);
    }

    public final String value() {
        return this.value;
    }

}
