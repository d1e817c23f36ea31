package com.elnotra.ui.rest.nga.rules.sensor;

import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;
import com.elnotra.ui.rest.nga.util.Utilities;

/**
 * Reads the existing sensor quick rule of one event type from the session's rule store.
 */
public class SensorRuleParser {

	private RuleEventType sensorEventType = null;

	private UIResource.UIState cs;

	public SensorRuleParser(UIResource.UIState cs, RuleEventType sensorEventType) {
		this.cs = cs;
		this.sensorEventType = sensorEventType;
	}

	/**
	 * Get the quick rule information of this parser's event type for the given
	 * device ID; an empty rule info if none exists, or null for an empty ID.
	 */
	public SimpleRuleInfo getSensorAlertRuleInfo(String hubDeviceId) {
		SimpleRuleInfo simpleRuleInfo = null;

		if (!Utilities.isEmpty(hubDeviceId)) {

			// The cast requires the store to return a SimpleRuleInfo for this event type; any
			// other RuleInfo throws ClassCastException.
			simpleRuleInfo = (SimpleRuleInfo) cs.getQaasRules().getQAASRule(sensorEventType, hubDeviceId);

			if (simpleRuleInfo == null) {
				simpleRuleInfo = new SimpleRuleInfo();
			}

		}
		return simpleRuleInfo;
	}

}
