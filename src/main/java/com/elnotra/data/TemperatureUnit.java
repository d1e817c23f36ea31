/*
 * Two units whose text form is the constant name; fromValue("c") throws IllegalArgumentException
 * and fromValue(null) throws NullPointerException.
 */
package com.elnotra.data;

public enum TemperatureUnit {

    C,
    F;

    public String value() {
        return name();
    }

    public static TemperatureUnit fromValue(String v) {
        return valueOf(v);
    }

}
