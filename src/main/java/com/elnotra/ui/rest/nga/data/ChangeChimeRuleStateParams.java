package com.elnotra.ui.rest.nga.data;

/**
 * Groups the three select-option inputs of a chime rule change: chime ids and tone id use the
 * chime-specific options type, while enabled uses the shared rule-state options type.
 */
public class ChangeChimeRuleStateParams {
	protected ChangeChimeRuleStateSelectOptions chimeIds;
	protected ChangeRuleStateSelectOptions enabled;
	protected ChangeChimeRuleStateSelectOptions toneId;

	public ChangeChimeRuleStateSelectOptions getChimeIds() {
		return chimeIds;
	}

	public ChangeRuleStateSelectOptions getEnabled() {
		return enabled;
	}

	public ChangeChimeRuleStateSelectOptions getToneId() {
		return toneId;
	}

	public void setChimeIds(ChangeChimeRuleStateSelectOptions chimeIds) {
		this.chimeIds = chimeIds;
	}

	public void setEnabled(ChangeRuleStateSelectOptions enabled) {
		this.enabled = enabled;
	}

	public void setToneId(ChangeChimeRuleStateSelectOptions toneId) {
		this.toneId = toneId;
	}

	
}
