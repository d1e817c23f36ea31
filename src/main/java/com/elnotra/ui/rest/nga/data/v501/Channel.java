/*
 * The wire form is the bare constant name, and fromValue relies on valueOf, which throws on
 * unknown input.
 */
package com.elnotra.ui.rest.nga.data.v501;

@SuppressWarnings("compile")
public enum Channel {

    B,
    C,
    P,
    S;

    public String value() {
        return name();
    }

    public static Channel fromValue(String v) {
        return valueOf(v);
    }

}
