package com.elnotra.ui.rest.nga.data;

/**
 * Carries the select-option inputs of a disarm rule change: an overall enabled choice plus
 * separate choices for the armed-away and armed-stay cases. All three share one options type and
 * are null until set.
 */
public class ChangeDisarmRuleStateParams {
	protected ChangeRuleStateSelectOptions armedAwayEnabled;
	protected ChangeRuleStateSelectOptions armedStayEnabled;
	protected ChangeRuleStateSelectOptions enabled;

	public ChangeRuleStateSelectOptions getArmedAwayEnabled() {
		return armedAwayEnabled;
	}

	public ChangeRuleStateSelectOptions getArmedStayEnabled() {
		return armedStayEnabled;
	}

	public ChangeRuleStateSelectOptions getEnabled() {
		return enabled;
	}

	public void setArmedAwayEnabled(ChangeRuleStateSelectOptions armedAwayEnabled) {
		this.armedAwayEnabled = armedAwayEnabled;
	}

	public void setArmedStayEnabled(ChangeRuleStateSelectOptions armedStayEnabled) {
		this.armedStayEnabled = armedStayEnabled;
	}

	public void setEnabled(ChangeRuleStateSelectOptions enabled) {
		this.enabled = enabled;
	}

	
}
