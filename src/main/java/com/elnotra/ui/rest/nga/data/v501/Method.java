/*
 * Names four HTTP methods; value() and fromValue both use the constant name, so matching is
 * case-sensitive.
 */
package com.elnotra.ui.rest.nga.data.v501;

public enum Method {

    GET,
    DELETE,
    POST,
    PUT;

    public static Method fromValue(String v) {
        return valueOf(v);
    }

    public final String value() {
        return name();
    }

}
