/*
 * Reads the default chime ID and tone ID for a play-chime-tone rule from the JSON held by
 * RuleDefaultValueBuilder.
 */
package com.elnotra.ui.rest.nga.rules.chime;

import com.elnotra.ui.rest.nga.rules.RuleDefaultValueBuilder;
import com.elnotra.ui.rest.nga.rules.base.PlayChimeToneRuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayChimeToneDefaultRuleBuilder extends RuleDefaultValueBuilder {
	private final static Logger log = LoggerFactory.getLogger(PlayChimeToneDefaultRuleBuilder.class);

	public PlayChimeToneDefaultRuleBuilder(String defaultValueAsString) {
		super(defaultValueAsString);
	}
	
	@Override
	public RuleDefaultValue buildDefaultRuleValue() {
		// Stays null when there is no JSON; unlike the volume schedule builder, there is no
		// hardcoded fallback.
		PlayChimeToneRuleDefaultValue defaultValue = null;
		if (jsonObj != null) {
			defaultValue = new PlayChimeToneRuleDefaultValue();
			
			try
			{
				defaultValue.setChimeId(jsonObj.getString("chimeId"));
				defaultValue.setToneId(jsonObj.getString("toneID"));
			}
			catch (JSONException e)
			{
				// The partly filled object is still returned, e.g. a missing "toneID" key leaves
				// the chime ID set and the tone ID unset.
				log.error(String.format("Error while loading the default rule values for chime [content: %s]",
						defaultValueAsString), e);
			}
		}
		
		return defaultValue;
	}

}
