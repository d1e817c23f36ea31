/*
 * Combines Agreements, a Setting and an open list of arbitrary objects; the two typed fields start
 * null.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

public class Profile {

    protected Agreements agreements;
    protected java.util.List<Object> any;
    protected Setting setting;

    public Agreements getAgreements() {
        return agreements;
    }

    /**
     * The list is typed Object, so it accepts any element. It is created on the first call and
     * changed in place, because it has no setter.
     */
    public java.util.List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

    public Setting getSetting() {
        return setting;
    }

    public void setAgreements(Agreements value) {
        this.agreements = value;
    }

    public void setSetting(Setting value) {
        this.setting = value;
    }

}
