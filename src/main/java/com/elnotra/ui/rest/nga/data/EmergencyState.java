/*
 * Emergency state with a label and busy and disabled flags; the is-prefixed getters return the
 * boxed values, so either may be null.
 */
package com.elnotra.ui.rest.nga.data;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EmergencyState {

    @Getter(AccessLevel.NONE)
    protected Boolean busy;
    @Getter(AccessLevel.NONE)
    protected Boolean disabled;
    protected String label;

    public Boolean isBusy() {
        return busy;
    }

    public Boolean isDisabled() {
        return disabled;
    }

}
