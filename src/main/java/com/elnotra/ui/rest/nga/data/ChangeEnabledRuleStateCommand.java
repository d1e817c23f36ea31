/*
 * Extends Command rather than QuickRuleCommand and adds only an enabled-rule params object, which
 * is null until set.
 */
package com.elnotra.ui.rest.nga.data;

public class ChangeEnabledRuleStateCommand extends Command {
	protected ChangeEnabledRuleStateParams params;

	public ChangeEnabledRuleStateParams getParams() {
		return params;
	}

	public void setParams(ChangeEnabledRuleStateParams params) {
		this.params = params;
	}

}
