/*
 * Holds a rule type and optional trigger and action device ids, and builds from them the content
 * key for that rule's default values.
 */
package com.elnotra.ui.rest.nga.rules;

import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.util.DeviceId;
import com.elnotra.ui.rest.nga.util.Utilities;

public class ContentManagerPathInfo {
	private RuleEventType ruleEventType;
	private String triggerDevId;
	private String actionDevId;

	public ContentManagerPathInfo(RuleEventType ruleEventType, DeviceId triggerDevId, DeviceId actionDevId) {
		this.ruleEventType = ruleEventType;
		// An empty DeviceId leaves the field null, so it is left out of the key.
		if (!Utilities.isEmpty(triggerDevId)) {
			this.triggerDevId = triggerDevId.getId();
		}

		if (!Utilities.isEmpty(actionDevId)) {
			this.actionDevId = actionDevId.getId();
		}
	}

	public String getActionDevId() {
		return actionDevId;
	}

	/**
	 * Example: rule type X, trigger id 12 and no action device give "X_T-12"; with action id 7
	 * too, "X_T-12_A-7".
	 */
	public String getRuleDefaultURLPattern() {
		String s = ruleEventType.getRuleType();

		if (!Utilities.isEmpty(triggerDevId)) {
			s += ("_T-" + triggerDevId);
		}

		if (!Utilities.isEmpty(actionDevId)) {
			s += ("_A-" + actionDevId);
		}

		return s;
	}

	public RuleEventType getRuleEventType() {
		return ruleEventType;
	}

	public String getTriggerDevId() {
		return triggerDevId;
	}


}
