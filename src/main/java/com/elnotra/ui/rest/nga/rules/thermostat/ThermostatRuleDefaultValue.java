/*
 * Holds default thermostat schedule settings and renders them as one JSON string. Each of the four
 * home periods (wake, day, eve, sleep) has an enabled flag, a time and heat and cool setpoints,
 * the away period has only the flag and setpoints, and one mode string applies to all of them.
 * Values are filled either field by field or with the grouped setXxxMode setters, and
 * defaultValuesToString reads them all at once.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThermostatRuleDefaultValue implements RuleDefaultValue {
	static final Logger log = LoggerFactory.getLogger(ThermostatRuleDefaultValue.class);
	/**
	 * Fields start at 0 or false until set, and thermoMode at null, so an unset period serializes
	 * as disabled with zero time and setpoints.
	 */
	private float awayCoolSetpoint;
	private boolean awayEnabled;
	private float awayHeatSetpoint;
	private float homeDayCoolSetpoint;
	private boolean homeDayEnabled;
	private float homeDayHeatSetpoint;
	private long homeDayTime;
	private float homeEveCoolSetpoint;
	private boolean homeEveEnabled;
	private float homeEveHeatSetpoint;
	private long homeEveTime;
	private float homeSleepCoolSetpoint;
	private boolean homeSleepEnabled;
	private float homeSleepHeatSetpoint;
	private long homeSleepTime;
	private float homeWakeCoolSetpoint;
	private boolean homeWakeEnabled;
	private float homeWakeHeatSetpoint;
	private long homeWakeTime;
	private String thermoMode;
	
	/**
	 * Exposes the shared static logger that records serialization failures.
	 */
	public static Logger getLog() {
		return log;
	}

	@Override
	public String defaultValuesToString() {
		String result = "";
		
		try {
			JSONObject json = new JSONObject();
			json.put("homeWakeEnabled", homeWakeEnabled);
			json.put("homeWakeTime", homeWakeTime);
			json.put("homeWakeHeatSetpoint", homeWakeHeatSetpoint);
			json.put("homeWakeCoolSetpoint", homeWakeCoolSetpoint);
			json.put("homeSleepEnabled", homeSleepEnabled);
			json.put("homeSleepTime", homeSleepTime);
			json.put("homeSleepHeatSetpoint", homeSleepHeatSetpoint);
			json.put("homeSleepCoolSetpoint", homeSleepCoolSetpoint);
			json.put("homeDayEnabled", homeDayEnabled);
			json.put("homeDayTime", homeDayTime);
			json.put("homeDayHeatSetpoint", homeDayHeatSetpoint);
			json.put("homeDayCoolSetpoint", homeDayCoolSetpoint);
			json.put("homeEveEnabled", homeEveEnabled);
			json.put("homeEveTime", homeEveTime);
			json.put("homeEveHeatSetpoint", homeEveHeatSetpoint);
			json.put("homeEveCoolSetpoint", homeEveCoolSetpoint);
			json.put("awayEnabled", awayEnabled);
			json.put("awayHeatSetpoint", awayHeatSetpoint);
			json.put("awayCoolSetpoint", awayCoolSetpoint);
			json.put("thermoMode", thermoMode);
			result = json.toString();
		} catch (JSONException e) {
			log.error("Error got while building the defaultValues for thermostat", e);
		}
		
		return result;
	}
	
	/**
	 * These getters and the single-field setters below give per-field access to the same values
	 * the grouped mode setters write.
	 */
	public float getAwayCoolSetpoint() {
		return this.awayCoolSetpoint;
	}
	
	public float getAwayHeatSetpoint() {
		return this.awayHeatSetpoint;
	}
	
	public float getHomeDayCoolSetpoint() {
		return this.homeDayCoolSetpoint;
	}
	
	public float getHomeDayHeatSetpoint() {
		return this.homeDayHeatSetpoint;
	}
	
	public long getHomeDayTime() {
		return this.homeDayTime;
	}
	
	public float getHomeEveCoolSetpoint() {
		return this.homeEveCoolSetpoint;
	}
	
	public float getHomeEveHeatSetpoint() {
		return this.homeEveHeatSetpoint;
	}
	
	public long getHomeEveTime() {
		return this.homeEveTime;
	}
	
	public float getHomeSleepCoolSetpoint() {
		return this.homeSleepCoolSetpoint;
	}
	
	public float getHomeSleepHeatSetpoint() {
		return this.homeSleepHeatSetpoint;
	}
	
	public long getHomeSleepTime() {
		return this.homeSleepTime;
	}
	
	public float getHomeWakeCoolSetpoint() {
		return this.homeWakeCoolSetpoint;
	}
	
	public float getHomeWakeHeatSetpoint() {
		return this.homeWakeHeatSetpoint;
	}
	
	public long getHomeWakeTime() {
		return this.homeWakeTime;
	}

	public String getThermoMode() {
		return this.thermoMode;
	}
	
	public boolean isAwayEnabled() {
		return this.awayEnabled;
	}
	
	public boolean isHomeDayEnabled() {
		return this.homeDayEnabled;
	}
	
	public boolean isHomeEveEnabled() {
		return this.homeEveEnabled;
	}

	public boolean isHomeSleepEnabled() {
		return this.homeSleepEnabled;
	}

	public boolean isHomeWakeEnabled() {
		return this.homeWakeEnabled;
	}

	public void setAwayCoolSetpoint(float awayCoolSetPoint) {
		this.awayCoolSetpoint = awayCoolSetPoint;
	}

	public void setAwayEnabled(boolean awayEnabled) {
		this.awayEnabled = awayEnabled;
	}

	public void setAwayHeatSetpoint(float awayHeatSetPoint) {
		this.awayHeatSetpoint = awayHeatSetPoint;
	}
	
	/**
	 * Sets all away values in one call; away has no time value, which matches the missing away
	 * time key in the JSON.
	 */
	public void setAwayMode(boolean enabled, float heat, float cool) {
		this.awayEnabled = enabled;
		this.awayHeatSetpoint = heat;
		this.awayCoolSetpoint = cool;
	}

	public void setHomeDayCoolSetpoint(float homeDayCoolSetpoint) {
		this.homeDayCoolSetpoint = homeDayCoolSetpoint;
	}

	public void setHomeDayEnabled(boolean homeDayEnabled) {
		this.homeDayEnabled = homeDayEnabled;
	}

	public void setHomeDayHeatSetpoint(float homeDayHeatSetpoint) {
		this.homeDayHeatSetpoint = homeDayHeatSetpoint;
	}
	
	/**
	 * Sets the enabled flag, time and both setpoints of the day period together, so none of them
	 * is left from an earlier call; the eve, sleep and wake mode setters below do the same for
	 * their periods.
	 */
	public void setHomeDayMode(boolean enabled, long time, float heat, float cool) {
		this.homeDayEnabled = enabled;
		this.homeDayTime = time;
		this.homeDayHeatSetpoint = heat;
		this.homeDayCoolSetpoint = cool;
	}

	public void setHomeDayTime(long homeDayTime) {
		this.homeDayTime = homeDayTime;
	}
	
	public void setHomeEveCoolSetpoint(float homeEveCoolSetpoint) {
		this.homeEveCoolSetpoint = homeEveCoolSetpoint;
	}

	public void setHomeEveEnabled(boolean homeEveEnabled) {
		this.homeEveEnabled = homeEveEnabled;
	}

	public void setHomeEveHeatSetpoint(float homeEveHeatSetpoint) {
		this.homeEveHeatSetpoint = homeEveHeatSetpoint;
	}
	
	public void setHomeEveMode(boolean enabled, long time, float heat, float cool) {
		this.homeEveEnabled = enabled;
		this.homeEveTime = time;
		this.homeEveHeatSetpoint = heat;
		this.homeEveCoolSetpoint = cool; 
	}

	public void setHomeEveTime(long homeEveTime) {
		this.homeEveTime = homeEveTime;
	}
	
	public void setHomeSleepCoolSetpoint(float homeSleepCoolSetpoint) {
		this.homeSleepCoolSetpoint = homeSleepCoolSetpoint;
	}

	public void setHomeSleepEnabled(boolean homeSleepEnabled) {
		this.homeSleepEnabled = homeSleepEnabled;
	}

	public void setHomeSleepHeatSetpoint(float homeSleepHeatSetpoint) {
		this.homeSleepHeatSetpoint = homeSleepHeatSetpoint;
	}
	
	public void setHomeSleepMode(boolean enabled, long time, float heat, float cool) {
		this.homeSleepEnabled = enabled;
		this.homeSleepTime = time;
		this.homeSleepHeatSetpoint = heat;
		this.homeSleepCoolSetpoint = cool;
	}

	public void setHomeSleepTime(long homeSleepTime) {
		this.homeSleepTime = homeSleepTime;
	}

	public void setHomeWakeCoolSetpoint(float homeWakeCoolSetpoint) {
		this.homeWakeCoolSetpoint = homeWakeCoolSetpoint;
	}

	public void setHomeWakeEnabled(boolean homeWakeEnabled) {
		this.homeWakeEnabled = homeWakeEnabled;
	}

	public void setHomeWakeHeatSetpoint(float homeWakeHeatSetpoint) {
		this.homeWakeHeatSetpoint = homeWakeHeatSetpoint;
	}
	
	public void setHomeWakeMode(boolean enabled, long time, float heat, float cool) {
		this.homeWakeEnabled = enabled;
		this.homeWakeTime = time;
		this.homeWakeHeatSetpoint = heat;
		this.homeWakeCoolSetpoint = cool;
	}

	public void setHomeWakeTime(long homeWakeTime) {
		this.homeWakeTime = homeWakeTime;
	}

	/**
	 * Stored as given with no check; defaultValuesToString writes it unchanged under the
	 * thermoMode key.
	 */
	public void setThermoMode(String thermoMode) {
		this.thermoMode = thermoMode;
	}
	
}
