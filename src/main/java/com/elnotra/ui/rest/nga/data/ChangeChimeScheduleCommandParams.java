package com.elnotra.ui.rest.nga.data;

/**
 * Holds the labelled inputs for a chime schedule change: an enabled selector plus matching
 * lower-volume and raise-volume groups, each with a flag, a level and a time. Levels use a range
 * input, while flags and times use a plain labelled parameter. The field names mirror
 * ChimeScheduleRuleStateItems, which carries the same settings as primitive values.
 */
public class ChangeChimeScheduleCommandParams {
	protected ChangeRuleStateSelectOptions enabled;
	protected CommandParamWithLabel lowerVolumeEnabled;
	/**
	 * Range-typed, unlike the time and flag fields; its raise-volume counterpart uses the same
	 * type.
	 */
	protected CommandRangeWithLabel lowerVolumeLevel;
	protected CommandParamWithLabel lowerVolumeTime;
	protected CommandParamWithLabel raiseVolumeEnabled;
	protected CommandRangeWithLabel raiseVolumeLevel;
	protected CommandParamWithLabel raiseVolumeTime;
	
	
	/**
	 * Accessors only store and return references, so all seven fields stay null until set.
	 */
	public ChangeRuleStateSelectOptions getEnabled() {
		return enabled;
	}
	public CommandParamWithLabel getLowerVolumeEnabled() {
		return lowerVolumeEnabled;
	}
	public CommandRangeWithLabel getLowerVolumeLevel() {
		return lowerVolumeLevel;
	}
	public CommandParamWithLabel getLowerVolumeTime() {
		return lowerVolumeTime;
	}
	public CommandParamWithLabel getRaiseVolumeEnabled() {
		return raiseVolumeEnabled;
	}
	public CommandRangeWithLabel getRaiseVolumeLevel() {
		return raiseVolumeLevel;
	}
	public CommandParamWithLabel getRaiseVolumeTime() {
		return raiseVolumeTime;
	}
	public void setEnabled(ChangeRuleStateSelectOptions enabled) {
		this.enabled = enabled;
	}
	public void setLowerVolumeEnabled(CommandParamWithLabel lowerVolumeEnabled) {
		this.lowerVolumeEnabled = lowerVolumeEnabled;
	}
	public void setLowerVolumeLevel(CommandRangeWithLabel lowerVolumeLevel) {
		this.lowerVolumeLevel = lowerVolumeLevel;
	}
	public void setLowerVolumeTime(CommandParamWithLabel lowerVolumeTime) {
		this.lowerVolumeTime = lowerVolumeTime;
	}
	public void setRaiseVolumeEnabled(CommandParamWithLabel raiseVolumeEnabled) {
		this.raiseVolumeEnabled = raiseVolumeEnabled;
	}
	public void setRaiseVolumeLevel(CommandRangeWithLabel raiseVolumeLevel) {
		this.raiseVolumeLevel = raiseVolumeLevel;
	}
	public void setRaiseVolumeTime(CommandParamWithLabel raiseVolumeTime) {
		this.raiseVolumeTime = raiseVolumeTime;
	}

}
