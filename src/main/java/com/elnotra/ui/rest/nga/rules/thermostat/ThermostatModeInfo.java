/*
 * Plain holder that groups the action, trigger and conditional parts of one thermostat mode. Each
 * field starts null and changes only through its setter, with no validation and no link between
 * the three fields.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

import com.elnotra.ui.rest.nga.rules.base.ConditionalInfo;

public class ThermostatModeInfo {
	
	private ThermostatActionInfo actionInfo;
	private ThermostatTriggerInfo triggerInfo;
	private ConditionalInfo conditionalInfo;

	public ThermostatActionInfo getActionInfo() {
		return actionInfo;
	}
	public ConditionalInfo getConditionalInfo() {
		return conditionalInfo;
	}
	public ThermostatTriggerInfo getTriggerInfo() {
		return triggerInfo;
	}
	public void setActionInfo(ThermostatActionInfo actionInfo) {
		this.actionInfo = actionInfo;
	}
	public void setConditionalInfo(ConditionalInfo conditionalInfo) {
		this.conditionalInfo = conditionalInfo;
	}
	public void setTriggerInfo(ThermostatTriggerInfo triggerInfo) {
		this.triggerInfo = triggerInfo;
	} 
	

}
