/*
 * Mirrors Profile but holds a ProviderSetting instead of a Setting, alongside Agreements and a
 * lazily created list of arbitrary objects.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

public class ProviderProfile {

    protected Agreements agreements;
    protected java.util.List<Object> any;
    protected ProviderSetting setting;

    public Agreements getAgreements() {
        return agreements;
    }

    /**
     * Creates the list empty once and returns the same live list on every later call; with no
     * setter, changes go through this list.
     */
    public java.util.List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

    public ProviderSetting getSetting() {
        return setting;
    }

    public void setAgreements(Agreements value) {
        this.agreements = value;
    }

    public void setSetting(ProviderSetting value) {
        this.setting = value;
    }

}
