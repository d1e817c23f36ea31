/*
 * Days.getDay holds these constants, and value() and fromValue use the exact constant name.
 */
package com.elnotra.ui.rest.nga.data.v501;

@SuppressWarnings("compile")
public enum Day {

    U,
    M,
    T,
    W,
    R,
    F,
    S;

    public String value() {
        return name();
    }

    public static Day fromValue(String v) {
        return valueOf(v);
    }

}
