/*
 * Turns the JSON object held by RuleDefaultValueBuilder into a SimpleRuleDefaultValue carrying the
 * awayEnabled and homeEnabled flags.
 */
package com.elnotra.ui.rest.nga.rules;

import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleDefaultValue;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleRuleDefaultValuesBuilder extends RuleDefaultValueBuilder {

	static final Logger log = LoggerFactory
			.getLogger(SimpleRuleDefaultValuesBuilder.class);
	
	public SimpleRuleDefaultValuesBuilder(final String defaultRuleValueAsString) {
		super(defaultRuleValueAsString);
	}

	@Override
	public RuleDefaultValue buildDefaultRuleValue() {
		JSONObject jsonObj = this.jsonObj;
		SimpleRuleDefaultValue defaultValue = null;
		if (jsonObj != null) {
			// The result stays null when jsonObj is null, or when getBoolean throws because a key
			// is absent or not a boolean. The value object is created only after both reads
			// succeed, so it is never returned half-filled.
			try {
				boolean awayEnabled = this.jsonObj.getBoolean("awayEnabled");
				boolean homeEnabled = this.jsonObj.getBoolean("homeEnabled");
				defaultValue = new SimpleRuleDefaultValue();
				defaultValue.setAwayEnabled(awayEnabled);
				defaultValue.setHomeEnabled(homeEnabled);
			} catch (JSONException e) {
				log.error(String
						.format("Error while loading a default simple rule values [content: %s]",
								this.defaultValueAsString), e);
			}
		}
		return defaultValue;
	}

}
