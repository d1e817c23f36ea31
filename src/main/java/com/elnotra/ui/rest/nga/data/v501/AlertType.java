/*
 * Pairs each alert type with its wire string and back, and Alert stores one as its type; fromValue
 * needs an exact, case-sensitive match.
 */
package com.elnotra.ui.rest.nga.data.v501;

@SuppressWarnings("compile")
public enum AlertType {

    VARIABLE("variable"),
    PROGRAMMED("programmed"),
    EXCEPTION("exception"),
    MODE_CHANGE("mode-change"),
    SYSCONFIG_CHANGE("sysconfig-change"),
    DEVICE_TAMPER("device-tamper"),
    /**
     * fromValue accepts only the underscore form "system_trouble", while the other entries use
     * hyphens.
     */
    SYSTEM_TROUBLE("system_trouble"),
    CONNECTION_LOST("connection-lost"),
    SECURITY_PANEL_ALARM("security-panel-alarm");
    private final String value;

    AlertType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static AlertType fromValue(String v) {
        for (AlertType c : AlertType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
