package com.elnotra.ui.rest.nga.rules.lighting;

import com.elnotra.ui.rest.nga.rules.RuleDefaultValueBuilder;
import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class builds the default rule values object for the lighting device
 * 
 *
 */
public class LightingDefaultRuleBuilder extends RuleDefaultValueBuilder {

	private static final Logger log = LoggerFactory.getLogger(LightingDefaultRuleBuilder.class);

	public LightingDefaultRuleBuilder(String defaultValueAsString) {
		super(defaultValueAsString);
	}

	/**
	 * Creates a new lighting rule default value object based on the defaultValueAsString string
	 * <br/>
	 * Typically defaultValueAsString is a json object represented as a string 
	 * <br/><br/>
	 * <b>NOTE:</b> DefaultValueAsString can be null
	 * 
	 * @return
	 */
	@Override
	public RuleDefaultValue buildDefaultRuleValue() {

		RuleDefaultValue lightingRuleDefaultValue = null ; 

		// A null jsonObj, for example from a null defaultValueAsString, makes this method return
		// null.
		if(jsonObj != null){
			try {
				
				// The object is assigned before any key is read. The four boolean keys are
				// required, because getBoolean throws when one is missing. On a JSONException null
				// is returned instead of this partly filled object.
				lightingRuleDefaultValue = new LightingRuleDefaultValue();
				((LightingRuleDefaultValue)lightingRuleDefaultValue).setHomeEnabled(jsonObj.getBoolean("homeEnabled"));
				((LightingRuleDefaultValue)lightingRuleDefaultValue).setAwayEnabled( jsonObj.getBoolean("awayEnabled"));
				((LightingRuleDefaultValue)lightingRuleDefaultValue).setStartEnabled(jsonObj.getBoolean("startEnabled"));
				((LightingRuleDefaultValue)lightingRuleDefaultValue).setEndEnabled( jsonObj.getBoolean("endEnabled"));

				((LightingRuleDefaultValue)lightingRuleDefaultValue).setStartTime(!jsonObj.isNull("lightTurnOnTime") ? jsonObj.getLong("lightTurnOnTime") : -1);
				// A missing or null time gets -1 and a missing or null offset gets 0. A missing
				// time type is left null.
				if(!jsonObj.isNull("lightTurnOnTimeType")){
					((LightingRuleDefaultValue)lightingRuleDefaultValue).setStartTimeType(jsonObj.getString("lightTurnOnTimeType"));
				}
				((LightingRuleDefaultValue)lightingRuleDefaultValue).setStartOffset(!jsonObj.isNull("lightTurnOnOffset") ? jsonObj.getLong("lightTurnOnOffset") : 0);
				((LightingRuleDefaultValue)lightingRuleDefaultValue).setEndTime(!jsonObj.isNull("lightTurnOffTime") ? jsonObj.getLong("lightTurnOffTime") : -1);
				if(!jsonObj.isNull("lightTurnOffTimeType")){
					((LightingRuleDefaultValue)lightingRuleDefaultValue).setEndTimeType(jsonObj.getString("lightTurnOffTimeType"));
				}
				((LightingRuleDefaultValue)lightingRuleDefaultValue).setEndOffset(!jsonObj.isNull("lightTurnOffOffset") ? jsonObj.getLong("lightTurnOffOffset") : 0);

			} catch (JSONException e) {
				// The raw content is logged so the bad JSON can be identified.
				log.error(String.format("Error while loading the default rule values for lighting device [content: %s]",defaultValueAsString), e);
				lightingRuleDefaultValue = null;
			}	        
		}

		return lightingRuleDefaultValue;
	}


}
