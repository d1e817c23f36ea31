/*
 * Quick rule command whose only added state is a chime rule state params object, which is null
 * until set.
 */
package com.elnotra.ui.rest.nga.data;

public class ChangeChimeRuleState extends QuickRuleCommand {
	protected ChangeChimeRuleStateParams params;

	public ChangeChimeRuleStateParams getParams() {
		return params;
	}

	public void setParams(ChangeChimeRuleStateParams params) {
		this.params = params;
	}

	
}
