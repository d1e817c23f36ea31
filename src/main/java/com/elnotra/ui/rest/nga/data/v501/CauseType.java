/*
 * Lists the actor kinds that Cause records in byUserType and targetUserType, each with a
 * lower-camel wire string.
 */
package com.elnotra.ui.rest.nga.data.v501;

@SuppressWarnings("compile")
public enum CauseType {

    USER("user"),
    INSTALLER("installer"),
    ADMIN("admin"),
    GATEWAY("gateway"),
    PANEL_USER("panelUser"),
    ALERT("alert"),
    AUTOMATION("automation"),
    SCHEDULE("schedule"),
    SERVER("server");
    private final String value;

    CauseType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static CauseType fromValue(String v) {
        for (CauseType c : CauseType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Reached when no string matches exactly, so "Admin" or "ADMIN" fails where "admin"
        // succeeds.
        throw new IllegalArgumentException(v);
    }

}
