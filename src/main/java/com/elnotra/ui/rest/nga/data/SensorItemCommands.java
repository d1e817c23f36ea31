/*
 * Groups the commands one sensor item can offer: a bypass command plus two rule-change commands,
 * one for the chime tone and one for the trip alert. Each slot is independent and holds null until
 * its setter runs, so callers must null-check it before use.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * Available commands for each SensorItems item from the Sensors card.
 *
 */
public class SensorItemCommands extends GroupObjectItemCommands {

	protected SensorItemCommandBypassedBoolean bypassedBoolean;
	/**
	 * The chime rule uses ChangeChimeRuleState, paired with ChimeRuleStateItems in
	 * SensorItemState; the trip alert uses the plain ChangeRuleState and RuleStateItems pair.
	 */
	protected ChangeChimeRuleState changeRulePlayChimeToneOnSensorTripped;
	protected ChangeRuleState changeRuleSensorTripAlert;

	public SensorItemCommandBypassedBoolean getBypassedBoolean() {
		return this.bypassedBoolean;
	}

	public ChangeChimeRuleState getChangeRulePlayChimeToneOnSensorTripped() {
		return this.changeRulePlayChimeToneOnSensorTripped;
	}

	public ChangeRuleState getChangeRuleSensorTripAlert() {
		return this.changeRuleSensorTripAlert;
	}

	public void setBypassedBoolean(SensorItemCommandBypassedBoolean value) {
		this.bypassedBoolean = value;
	}

	public void setChangeRulePlayChimeToneOnSensorTripped(ChangeChimeRuleState value) {
		this.changeRulePlayChimeToneOnSensorTripped = value;
	}

	public void setChangeRuleSensorTripAlert(ChangeRuleState value) {
		this.changeRuleSensorTripAlert = value;
	}

}
