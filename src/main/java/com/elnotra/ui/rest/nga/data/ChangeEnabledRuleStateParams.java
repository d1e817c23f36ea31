/*
 * Holds a single enabled select-option input, stored and returned by reference without checks.
 */
package com.elnotra.ui.rest.nga.data;

public class ChangeEnabledRuleStateParams {
	protected ChangeRuleStateSelectOptions enabled;
	public ChangeRuleStateSelectOptions getEnabled() {
		return enabled;
	}
	public void setEnabled(ChangeRuleStateSelectOptions enabled) {
		this.enabled = enabled;
	}

	
}
