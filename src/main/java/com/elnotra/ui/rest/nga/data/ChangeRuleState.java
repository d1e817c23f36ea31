/*
 * Quick rule command whose only added state is a ChangeRuleStateParams object, which is null until
 * set.
 */
package com.elnotra.ui.rest.nga.data;

public class ChangeRuleState extends QuickRuleCommand {
	protected ChangeRuleStateParams params;

	public ChangeRuleStateParams getParams() {
		return params;
	}

	public void setParams(ChangeRuleStateParams params) {
		this.params = params;
	}	

	
}
