/*
 * Extends the rule state params, so it inherits the enabled, away and home selectors, and adds
 * parallel start and end groups for a switch schedule. Each group has an enabled choice, a time,
 * an offset and a time type. Enabled and time use the rule-state options type, offset uses the
 * offset options type, and type uses the generic select options type. All fields are null until
 * set.
 */
package com.elnotra.ui.rest.nga.data;

public class ChangeRuleSwitchScheduleParams extends ChangeRuleStateParams {
	/**
	 * The end fields mirror the start fields below, one for one, in name and type.
	 */
	protected ChangeRuleStateSelectOptions endEnabled;
	protected ChangeRuleStateSelectOptions endTime;
	protected CommandOffsetOptions endTimeOffset;
	protected CommandSelectOptions endTimeType;
	protected ChangeRuleStateSelectOptions startEnabled;
	protected ChangeRuleStateSelectOptions startTime;
	protected CommandOffsetOptions startTimeOffset;
	protected CommandSelectOptions startTimeType;
	/**
	 * Accessors store and return references unchanged, with no validation.
	 */
	public ChangeRuleStateSelectOptions getEndEnabled() {
		return endEnabled;
	}
	public ChangeRuleStateSelectOptions getEndTime() {
		return endTime;
	}
	public CommandOffsetOptions getEndTimeOffset() {
		return endTimeOffset;
	}
	public CommandSelectOptions getEndTimeType() {
		return endTimeType;
	}
	public ChangeRuleStateSelectOptions getStartEnabled() {
		return startEnabled;
	}
	public ChangeRuleStateSelectOptions getStartTime() {
		return startTime;
	}
	public CommandOffsetOptions getStartTimeOffset() {
		return startTimeOffset;
	}
	public CommandSelectOptions getStartTimeType() {
		return startTimeType;
	}
	public void setEndEnabled(ChangeRuleStateSelectOptions endEnabled) {
		this.endEnabled = endEnabled;
	}
	public void setEndTime(ChangeRuleStateSelectOptions endTime) {
		this.endTime = endTime;
	}
	public void setEndTimeOffset(CommandOffsetOptions endTimeOffset) {
		this.endTimeOffset = endTimeOffset;
	}
	public void setEndTimeType(CommandSelectOptions endTimeType) {
		this.endTimeType = endTimeType;
	}
	public void setStartEnabled(ChangeRuleStateSelectOptions startEnabled) {
		this.startEnabled = startEnabled;
	}
	public void setStartTime(ChangeRuleStateSelectOptions startTime) {
		this.startTime = startTime;
	}
	public void setStartTimeOffset(CommandOffsetOptions startTimeOffset) {
		this.startTimeOffset = startTimeOffset;
	}
	public void setStartTimeType(CommandSelectOptions startTimeType) {
		this.startTimeType = startTimeType;
	}

	

}
