/*
 * Quick rule command whose only added state is a ThermoChangeRuleParams object, which is null
 * until set.
 */
package com.elnotra.ui.rest.nga.data;

public class ChangeRuleThermoSchedule extends QuickRuleCommand {
	protected ThermoChangeRuleParams params;

	public ThermoChangeRuleParams getParams() {
		return params;
	}

	public void setParams(ThermoChangeRuleParams params) {
		this.params = params;
	}

	
}
