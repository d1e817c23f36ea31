/*
 * Builds default thermostat settings for each schedule mode from one stored
 * ThermostatRuleDefaultValue, for use when labelling a schedule from its defaults. Each mode
 * getter asks DefaultThermostatModeInfo for that mode's action info and repackages its time and
 * set points as ThermoConditionalData. The getters only read the stored value, so they can be
 * called in any order and any number of times.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

public class ThermostatDefaultValueParser {
	
	private ThermostatRuleDefaultValue defaultValue;
	
	public ThermostatDefaultValueParser(ThermostatRuleDefaultValue defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	/**
	 * Away is the only mode built without a starting time: both leading constructor arguments are
	 * null, and only the heat and cool set points are carried over.
	 */
	public ThermoConditionalData getDefaultSettingsForAwayMode() {
		ThermostatActionInfo defaultAwayMode = DefaultThermostatModeInfo.getDefaultAwayThermostatMode(defaultValue);
		return new ThermoConditionalData(null, null, defaultAwayMode.getThermoHeatSetPoint(), defaultAwayMode.getThermoCoolSetPoint());
	}

	/**
	 * Each home mode passes its starting time as the first argument and null as the second,
	 * followed by the heat and cool set points in that order.
	 */
	public ThermoConditionalData getDefaultSettingsForHomeDayMode() {
		ThermostatActionInfo defaultHomeDayMode = DefaultThermostatModeInfo.getDefaultHomeDayThermostatMode(defaultValue);
		return new ThermoConditionalData(defaultHomeDayMode.getModeStartingTime(), null, defaultHomeDayMode.getThermoHeatSetPoint(), defaultHomeDayMode.getThermoCoolSetPoint());
	}

	public ThermoConditionalData getDefaultSettingsForHomeEveMode() {
		ThermostatActionInfo defaultHomeEveMode = DefaultThermostatModeInfo.getDefaultHomeEveThermostatMode(defaultValue);
		return new ThermoConditionalData(defaultHomeEveMode.getModeStartingTime(), null, defaultHomeEveMode.getThermoHeatSetPoint(), defaultHomeEveMode.getThermoCoolSetPoint());
	}

	public ThermoConditionalData getDefaultSettingsForHomeSleepMode() {
		ThermostatActionInfo defaultHomeSleepMode = DefaultThermostatModeInfo.getDefaultHomeSleepThermostatMode(defaultValue);
		return new ThermoConditionalData(defaultHomeSleepMode.getModeStartingTime(), null, defaultHomeSleepMode.getThermoHeatSetPoint(), defaultHomeSleepMode.getThermoCoolSetPoint());
	}

	public ThermoConditionalData getDefaultSettingsForHomeWakeMode() {
		ThermostatActionInfo defaultHomeWakeMode = DefaultThermostatModeInfo.getDefaultHomeWakeThermostatMode(defaultValue);
		return new ThermoConditionalData(defaultHomeWakeMode.getModeStartingTime(), null, defaultHomeWakeMode.getThermoHeatSetPoint(), defaultHomeWakeMode.getThermoCoolSetPoint());
	}
	
	/**
	 * Unlike the mode getters, this one checks for a null default value itself and falls back to
	 * "heat". A non-null default returns its thermo mode unchanged, even when that mode is null.
	 */
	public String getDefaultSettingsForThermoMode() {
		if (defaultValue != null) {
			return defaultValue.getThermoMode();
		}
		else {
			return "heat";
		}
	}
}
