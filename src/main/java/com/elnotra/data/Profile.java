/*
 * Holds a profile's agreements and setting, plus an open list named any for content with no fixed
 * type.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>System profile settings
 */
public class Profile {

	protected Agreements agreements;

	/**
	 * Elements are plain Object, so readers must check types. The list is created on the first
	 * getAny call and has no setter.
	 */
	protected List<Object> any;

	protected Setting setting;

    public Agreements getAgreements() {
        return agreements;
    }

    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

    public Setting getSetting() {
        return setting;
    }

    public void setAgreements(Agreements agreements) {
        this.agreements = agreements;
    }

    public void setSetting(Setting setting) {
        this.setting = setting;
    }

}
