/*
 * Quick rule command whose only added state is a disarm rule state params object, which is null
 * until set.
 */
package com.elnotra.ui.rest.nga.data;

public class ChangeDisarmRuleState extends QuickRuleCommand {
	protected ChangeDisarmRuleStateParams params;

	public ChangeDisarmRuleStateParams getParams() {
		return params;
	}

	public void setParams(ChangeDisarmRuleStateParams params) {
		this.params = params;
	}

	
}
