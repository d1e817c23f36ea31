/*
 * Turns the thermostat default-values JSON into a ThermostatRuleDefaultValue, reading from
 * jsonObj, which the RuleDefaultValueBuilder superclass provides. Each home period supplies an
 * enabled flag, a start time and heat and cool set points. Away supplies no time, and the
 * thermoMode string is read last. The order of the reads matters, because a failure partway stops
 * all later reads.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

import com.elnotra.ui.rest.nga.rules.RuleDefaultValueBuilder;
import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThermostatDefaultRuleBuilder extends RuleDefaultValueBuilder {
	
	static final Logger log = LoggerFactory.getLogger(ThermostatDefaultRuleBuilder.class);
	
	public ThermostatDefaultRuleBuilder(String defaultValueAsString) {
		super(defaultValueAsString);
	}

	@Override
	public RuleDefaultValue buildDefaultRuleValue() {
		ThermostatRuleDefaultValue defValue = null;
		// With no parsed JSON object, the method returns null.
		if (jsonObj != null) {
			defValue = new ThermostatRuleDefaultValue();
			try {
				defValue.setHomeWakeEnabled(jsonObj.getBoolean("homeWakeEnabled"));
				defValue.setHomeWakeTime(jsonObj.getLong("homeWakeTime"));
				// Set points are read as doubles and narrowed to float.
				defValue.setHomeWakeHeatSetpoint((float) jsonObj.getDouble("homeWakeHeatSetpoint"));
				defValue.setHomeWakeCoolSetpoint((float) jsonObj.getDouble("homeWakeCoolSetpoint"));
				
				defValue.setHomeDayEnabled(jsonObj.getBoolean("homeDayEnabled"));
				defValue.setHomeDayTime(jsonObj.getLong("homeDayTime"));
				defValue.setHomeDayHeatSetpoint((float) jsonObj.getDouble("homeDayHeatSetpoint"));
				defValue.setHomeDayCoolSetpoint((float) jsonObj.getDouble("homeDayCoolSetpoint"));
				
				defValue.setHomeEveEnabled(jsonObj.getBoolean("homeEveEnabled"));
				defValue.setHomeEveTime(jsonObj.getLong("homeEveTime"));
				defValue.setHomeEveHeatSetpoint((float) jsonObj.getDouble("homeEveHeatSetpoint"));
				defValue.setHomeEveCoolSetpoint((float) jsonObj.getDouble("homeEveCoolSetpoint"));
				
				defValue.setHomeSleepEnabled(jsonObj.getBoolean("homeSleepEnabled"));
				defValue.setHomeSleepTime(jsonObj.getLong("homeSleepTime"));
				defValue.setHomeSleepHeatSetpoint((float) jsonObj.getDouble("homeSleepHeatSetpoint"));
				defValue.setHomeSleepCoolSetpoint((float) jsonObj.getDouble("homeSleepCoolSetpoint"));
			
				defValue.setAwayEnabled(jsonObj.getBoolean("awayEnabled"));
				defValue.setAwayHeatSetpoint((float) jsonObj.getDouble("awayHeatSetpoint"));
				defValue.setAwayCoolSetpoint((float) jsonObj.getDouble("awayCoolSetpoint"));
				defValue.setThermoMode(jsonObj.getString("thermoMode"));
			} catch (JSONException e) {
				log.error(String.format("Error while loading the default rule values for thermostat[content: %s]", defaultValueAsString), e);
			}
		}
		return defValue;
	}
}
