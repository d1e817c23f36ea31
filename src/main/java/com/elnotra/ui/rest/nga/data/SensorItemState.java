/*
 * Holds the reported state of one sensor: bypass and trip flags, a quick-rules flag, and the
 * current chime and trip-alert rule states that match the commands in SensorItemCommands.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * State info for one of the SensorItems on the Sensors card.
 *
 */
public class SensorItemState extends GroupObjectItemState {

	/**
	 * bypassed and isTripped are boxed and start null, so unboxing them in a condition before they
	 * are set throws NullPointerException; quickRules is a primitive and defaults to false.
	 */
	protected Boolean bypassed;
	protected Boolean isTripped;
	protected boolean quickRules;
	protected ChimeRuleStateItems rulePlayChimeToneOnSensorTripped;
	protected RuleStateItems ruleSensorTripAlert;

	public ChimeRuleStateItems getRulePlayChimeToneOnSensorTripped() {
		return this.rulePlayChimeToneOnSensorTripped;
	}

	public RuleStateItems getRuleSensorTripAlert() {
		return this.ruleSensorTripAlert;
	}

	public Boolean isBypassed() {
		return this.bypassed;
	}

	/**
	 * The accessor adds an is prefix to the field isTripped, giving isIsTripped.
	 */
	public Boolean isIsTripped() {
		return this.isTripped;
	}

	public boolean isQuickRules() {
		return this.quickRules;
	}

	public void setBypassed(Boolean value) {
		this.bypassed = value;
	}

	public void setIsTripped(Boolean value) {
		this.isTripped = value;
	}

	public void setQuickRules(boolean value) {
		this.quickRules = value;
	}

	public void setRulePlayChimeToneOnSensorTripped(ChimeRuleStateItems value) {
		this.rulePlayChimeToneOnSensorTripped = value;
	}

	public void setRuleSensorTripAlert(RuleStateItems value) {
		this.ruleSensorTripAlert = value;
	}

}
