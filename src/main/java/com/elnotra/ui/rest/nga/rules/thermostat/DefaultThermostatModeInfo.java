/*
 * Builds the default ThermostatActionInfo for each of the five schedule modes: home wake, day,
 * evening, sleep and away. Each public getter starts from buildActionInfo, which fixes the mode to
 * "heat". It then copies the start time and the heat and cool set points from a
 * ThermostatRuleDefaultValue when one is given. Otherwise it uses the built-in times and the
 * Fahrenheit table filled in the static block. Away results never get a starting time, every call
 * returns a new object, and the only shared state is the table of defaults, which is only read
 * after loading.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

import java.util.HashMap;
import java.util.Map;

public class DefaultThermostatModeInfo {
	
	/**
	 * Lower-case mode string stored on every built action; it is separate from the upper-case HEAT
	 * and COOL suffixes, which are used only to build table keys.
	 */
	public static final String DEFAULT_THERMO_MODE = "heat";
	private static final String HEAT = "HEAT";
	private static final String COOL = "COOL";
	public static final boolean HOME_WAKE_ENABLED = true;
	public static final boolean HOME_DAY_ENABLED = false;
	public static final boolean HOME_EVE_ENABLED = false;
	public static final boolean HOME_SLEEP_ENABLED = true;
	public static final boolean AWAY_ENABLED = true;
	
	/**
	 * Times are milliseconds after midnight: 6 × 3,600,000 = 21,600,000, and day, evening and
	 * sleep follow the same rule with 8, 18 and 22 hours.
	 */
	private static final long HOME_WAKE_TIME = 21600000l;  //06:00
	private static final String HOME_WAKE_BASE = "HOME_WAKE_";
	/**
	 * Table keys are a mode prefix plus a suffix, e.g. "HOME_WAKE_" + "HEAT" gives
	 * "HOME_WAKE_HEAT"; addTemperatureToActionInfo rebuilds keys the same way, so the prefix and
	 * suffix spellings must stay in step.
	 */
	private static final String HOME_WAKE_HEAT = HOME_WAKE_BASE + HEAT;
	private static final String HOME_WAKE_COOL = HOME_WAKE_BASE + COOL;
	
	private static final long HOME_DAY_TIME = 28800000l;  //08:00
	private static final String HOME_DAY_BASE = "HOME_DAY_";
	private static final String HOME_DAY_HEAT = HOME_DAY_BASE + HEAT;
	private static final String HOME_DAY_COOL = HOME_DAY_BASE + COOL;
	
	private static final long HOME_EVE_TIME = 64800000l;  //18:00
	private static final String HOME_EVE_BASE = "HOME_EVE_";
	private static final String HOME_EVE_HEAT = HOME_EVE_BASE + HEAT;
	private static final String HOME_EVE_COOL = HOME_EVE_BASE + COOL;
	
	private static final long HOME_SLEEP_TIME = 79200000l;  //22:00
	private static final String HOME_SLEEP_BASE = "HOME_SLEEP_";
	private static final String HOME_SLEEP_HEAT = HOME_SLEEP_BASE + HEAT;
	private static final String HOME_SLEEP_COOL = HOME_SLEEP_BASE + COOL;
	
	private static final String AWAY_BASE = "AWAY_";
	private static final String AWAY_HEAT = AWAY_BASE + HEAT;
	private static final String AWAY_COOL = AWAY_BASE + COOL;
	
	/**
	 * Filled once when the class loads and only read afterwards; values are degrees Fahrenheit,
	 * keyed by prefix plus HEAT or COOL.
	 */
	private static final Map<String, Float> defaultFahrenheitTempInfo;
	
	static {
		defaultFahrenheitTempInfo = new HashMap<>();
		defaultFahrenheitTempInfo.put(HOME_WAKE_HEAT, 69.0f);
		defaultFahrenheitTempInfo.put(HOME_WAKE_COOL, 79.0f);
		
		defaultFahrenheitTempInfo.put(HOME_DAY_HEAT, 61.0f);
		defaultFahrenheitTempInfo.put(HOME_DAY_COOL, 86.0f);
		
		defaultFahrenheitTempInfo.put(HOME_EVE_HEAT, 69.0f);
		defaultFahrenheitTempInfo.put(HOME_EVE_COOL, 79.0f);
		
		defaultFahrenheitTempInfo.put(HOME_SLEEP_HEAT, 61.0f);
		defaultFahrenheitTempInfo.put(HOME_SLEEP_COOL, 83.0f);
		
		defaultFahrenheitTempInfo.put(AWAY_HEAT, 61.0f);
		defaultFahrenheitTempInfo.put(AWAY_COOL, 86.0f);
	}
	
	/**
	 * Looks up modePrefix+"COOL" and modePrefix+"HEAT", so the prefix "AWAY_" yields 86.0 cool and
	 * 61.0 heat. A prefix with no entry sets both set points to null. A null action or map leaves
	 * everything untouched, and the action is returned as given.
	 */
	private static ThermostatActionInfo addTemperatureToActionInfo(
			Map<String, Float> inputTemperatures, 
														  ThermostatActionInfo actionInfo, 
														  String modePrefix) {
		if (actionInfo != null && inputTemperatures != null) {
			actionInfo.setThermoCoolSetPoint(inputTemperatures.get(modePrefix + COOL));
			actionInfo.setThermoHeatSetPoint(inputTemperatures.get(modePrefix + HEAT));
		}
		return actionInfo;
	}
	
	private static ThermostatActionInfo buildActionInfo() {
		ThermostatActionInfo actionInfo = new ThermostatActionInfo();
		actionInfo.setThermoMode(DEFAULT_THERMO_MODE);
		return actionInfo;
	}
	
	/**
	 * Away has no start time: only the two set points are taken from thermoDefValue, or from the
	 * AWAY_ rows of the table when it is null.
	 */
	public static ThermostatActionInfo getDefaultAwayThermostatMode(ThermostatRuleDefaultValue thermoDefValue) {
		ThermostatActionInfo actionInfo = buildActionInfo();
		if (thermoDefValue != null) {
			actionInfo.setThermoHeatSetPoint(thermoDefValue.getAwayHeatSetpoint());
			actionInfo.setThermoCoolSetPoint(thermoDefValue.getAwayCoolSetpoint());
		} else {
			addTemperatureToActionInfo(defaultFahrenheitTempInfo, actionInfo, AWAY_BASE);
		}
		return actionInfo;
	}
	
	/**
	 * With thermoDefValue, the start time and set points come from it; without it, day starts at
	 * 08:00 with heat 61.0 and cool 86.0.
	 */
	public static ThermostatActionInfo getDefaultHomeDayThermostatMode(ThermostatRuleDefaultValue thermoDefValue) {
		ThermostatActionInfo actionInfo = buildActionInfo();
		if (thermoDefValue != null) {
			actionInfo.setModeStartingTime(thermoDefValue.getHomeDayTime());
			actionInfo.setThermoHeatSetPoint(thermoDefValue.getHomeDayHeatSetpoint());
			actionInfo.setThermoCoolSetPoint(thermoDefValue.getHomeDayCoolSetpoint());
		} else {
			actionInfo.setModeStartingTime(HOME_DAY_TIME);
			addTemperatureToActionInfo(defaultFahrenheitTempInfo, actionInfo, HOME_DAY_BASE);
		}
		return actionInfo;
	}
	
	/**
	 * Same pattern as the day mode; the fallback is 18:00 with heat 69.0 and cool 79.0.
	 */
	public static ThermostatActionInfo getDefaultHomeEveThermostatMode(ThermostatRuleDefaultValue thermoDefValue) {
		ThermostatActionInfo actionInfo = buildActionInfo();
		if (thermoDefValue != null) {
			actionInfo.setModeStartingTime(thermoDefValue.getHomeEveTime());
			actionInfo.setThermoHeatSetPoint(thermoDefValue.getHomeEveHeatSetpoint());
			actionInfo.setThermoCoolSetPoint(thermoDefValue.getHomeEveCoolSetpoint());
		} else {
			actionInfo.setModeStartingTime(HOME_EVE_TIME);
			addTemperatureToActionInfo(defaultFahrenheitTempInfo, actionInfo, HOME_EVE_BASE);
		}
		return actionInfo;
	}
	
	/**
	 * Same pattern; the fallback is 22:00 with heat 61.0 and cool 83.0.
	 */
	public static ThermostatActionInfo getDefaultHomeSleepThermostatMode(ThermostatRuleDefaultValue thermoDefValue) {
		ThermostatActionInfo actionInfo = buildActionInfo();
		if (thermoDefValue != null) {
			actionInfo.setModeStartingTime(thermoDefValue.getHomeSleepTime());
			actionInfo.setThermoHeatSetPoint(thermoDefValue.getHomeSleepHeatSetpoint());
			actionInfo.setThermoCoolSetPoint(thermoDefValue.getHomeSleepCoolSetpoint());
		} else {
			actionInfo.setModeStartingTime(HOME_SLEEP_TIME);
			addTemperatureToActionInfo(defaultFahrenheitTempInfo, actionInfo, HOME_SLEEP_BASE);
		}
		return actionInfo;
	}
	
	/**
	 * Same pattern; the fallback is 06:00 with heat 69.0 and cool 79.0.
	 */
	public static ThermostatActionInfo getDefaultHomeWakeThermostatMode(ThermostatRuleDefaultValue thermoDefValue) {
		ThermostatActionInfo actionInfo = buildActionInfo();
		if (thermoDefValue != null) {
			actionInfo.setModeStartingTime(thermoDefValue.getHomeWakeTime());
			actionInfo.setThermoHeatSetPoint(thermoDefValue.getHomeWakeHeatSetpoint());
			actionInfo.setThermoCoolSetPoint(thermoDefValue.getHomeWakeCoolSetpoint());
		} else {
			actionInfo.setModeStartingTime(HOME_WAKE_TIME);
			addTemperatureToActionInfo(defaultFahrenheitTempInfo, actionInfo, HOME_WAKE_BASE);
		}
		return actionInfo;
	}
}
