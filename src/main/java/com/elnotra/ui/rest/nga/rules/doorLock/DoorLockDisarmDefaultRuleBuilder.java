/*
 * Rebuilds a DoorLockDisarmRuleDefaultValue from the JSON kept by RuleDefaultValueBuilder, reading
 * the two flags that DoorLockDisarmRuleDefaultValue.defaultValuesToString writes.
 */
package com.elnotra.ui.rest.nga.rules.doorLock;

import com.elnotra.ui.rest.nga.rules.RuleDefaultValueBuilder;
import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoorLockDisarmDefaultRuleBuilder extends RuleDefaultValueBuilder {

	final static Logger log = LoggerFactory.getLogger(DoorLockDisarmDefaultRuleBuilder.class);

	public DoorLockDisarmDefaultRuleBuilder(String defaultValueAsString) {
		super(defaultValueAsString);
	}

	@Override
	public RuleDefaultValue buildDefaultRuleValue() {
		DoorLockDisarmRuleDefaultValue defaultRuleValue = null;
		// With no parsed JSON object the method goes straight to returning null.
		if (jsonObj != null) {
			// Both flags are read before the object exists, so if either key is missing getBoolean
			// throws, the content is logged and null is returned; there is never a result with one
			// flag silently left false.
			try {
				boolean armedStayEnabled = jsonObj.getBoolean("armedStayEnabled");
				boolean armedAwayEnabled = jsonObj.getBoolean("armedAwayEnabled");
				defaultRuleValue = new DoorLockDisarmRuleDefaultValue();
				defaultRuleValue.setArmedAwayEnabled(armedAwayEnabled);
				defaultRuleValue.setArmedStayEnabled(armedStayEnabled);
			} catch (JSONException e) {
				log.error(String.format(
						"Error while loading the default rule values for door lock [content: %s]",
						defaultValueAsString), e);
			}
		}
		return defaultRuleValue;
	}
}
