/*
 * Quick rule command whose params hold the switch schedule inputs, including the inherited rule
 * state selectors.
 */
package com.elnotra.ui.rest.nga.data;

public class ChangeRuleSwitchSchedule extends QuickRuleCommand {
	protected ChangeRuleSwitchScheduleParams params;

	public ChangeRuleSwitchScheduleParams getParams() {
		return params;
	}

	public void setParams(ChangeRuleSwitchScheduleParams params) {
		this.params = params;
	}
}
