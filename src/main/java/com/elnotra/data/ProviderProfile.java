/*
 * Has the same shape as Profile but uses ProviderSetting: agreements, that setting, and an untyped
 * any list created on first read.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Operations for managing provider profiles
 */
public class ProviderProfile {

	protected Agreements agreements;

	/**
	 * No setter; callers add content through the list returned by getAny.
	 */
	protected List<Object> any;

	protected ProviderSetting setting;

    public Agreements getAgreements() {
        return agreements;
    }

    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

    public ProviderSetting getSetting() {
        return setting;
    }

    public void setAgreements(Agreements agreements) {
        this.agreements = agreements;
    }

    public void setSetting(ProviderSetting setting) {
        this.setting = setting;
    }

}
