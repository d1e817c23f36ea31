/*
 * Two units whose text form is the constant name; fromValue accepts only exact "C" or "F", else
 * valueOf throws.
 */
package com.elnotra.ui.rest.nga.data.v501;

public enum TemperatureUnit {

    C,
    F;

    public final String value() {
        return name();
    }

    public static TemperatureUnit fromValue(String v) {
        return valueOf(v);
    }

}
