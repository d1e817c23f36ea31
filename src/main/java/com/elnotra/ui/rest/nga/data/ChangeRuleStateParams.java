/*
 * Carries three select-option inputs for a rule state change: overall enabled plus away and home
 * variants, all of one options type. ChangeRuleSwitchScheduleParams extends this class, so it
 * inherits these fields.
 */
package com.elnotra.ui.rest.nga.data;

public class ChangeRuleStateParams {
	protected ChangeRuleStateSelectOptions awayEnabled;
	protected ChangeRuleStateSelectOptions enabled;
	protected ChangeRuleStateSelectOptions homeEnabled;

	public ChangeRuleStateSelectOptions getAwayEnabled() {
		return awayEnabled;
	}

	public ChangeRuleStateSelectOptions getEnabled() {
		return enabled;
	}

	public ChangeRuleStateSelectOptions getHomeEnabled() {
		return homeEnabled;
	}

	public void setAwayEnabled(ChangeRuleStateSelectOptions awayEnabled) {
		this.awayEnabled = awayEnabled;
	}

	public void setEnabled(ChangeRuleStateSelectOptions enabled) {
		this.enabled = enabled;
	}

	public void setHomeEnabled(ChangeRuleStateSelectOptions homeEnabled) {
		this.homeEnabled = homeEnabled;
	}

	
}
