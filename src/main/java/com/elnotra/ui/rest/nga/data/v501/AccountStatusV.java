/*
 * Maps each account status to its camel-case wire string and back, and fromValue tries the
 * constants in declaration order, matching exactly and case-sensitively with equals.
 */
package com.elnotra.ui.rest.nga.data.v501;

@SuppressWarnings("compile")
public enum AccountStatusV {

    NEW("new"),
    CREATED("created"),
    READY_FOR_ACTIVATION("readyForActivation"),
    ACTIVATION_A_STARTED("activationAStarted"),
    ACTIVATION_A_END("activationAEnd"),
    ACTIVATION_B_STARTED("activationBStarted"),
    ACTIVATION_B_USERNAME_SET("activationBUsernameSet"),
    ACTIVATION_B_ALERT_STARTED("activationBAlertStarted"),
    ACTIVATION_B_ALERT_END("activationBAlertEnd"),
    ACTIVATED("activated");
    private final String value;

    AccountStatusV(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * A null or unknown string matches no constant, because c.value.equals(null) is false, so it
     * ends in the IllegalArgumentException below.
     */
    public static AccountStatusV fromValue(String v) {
        for (AccountStatusV c : AccountStatusV.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
