/*
 * Carries one UI command's settings, with Lombok generating most accessors. The four Boolean flags
 * get hand-written is-prefixed getters instead, and these return the boxed field, so an unset flag
 * reads as null.
 */
package com.elnotra.ui.rest.nga.data;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Command {

    protected String action;
    @Getter(AccessLevel.NONE)
    protected Boolean busy;
    protected String busyIcon;
    protected String busyStatusTxt;
    protected String caption;
    @Getter(AccessLevel.NONE)
    protected Boolean directResponse;
    @Getter(AccessLevel.NONE)
    protected Boolean disabled;
    protected String label;
    protected String method;
    protected Integer timeoutSecs;
    protected String type;
    protected String usePlugIn;
    @Getter(AccessLevel.NONE)
    protected Boolean value;

    /**
     * An unset plug-in reads as the empty string, so callers never see null, though the field
     * itself stays null.
     */
    public String getUsePlugIn() {
        if (usePlugIn == null) {
            return "";
        }
        return this.usePlugIn;
    }

    public Boolean isBusy() {
        return busy;
    }

    public Boolean isDirectResponse() {
        return directResponse;
    }

    public Boolean isDisabled() {
        return disabled;
    }

    public Boolean isValue() {
        return value;
    }

}
