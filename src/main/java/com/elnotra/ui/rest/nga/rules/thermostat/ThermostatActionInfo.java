/*
 * Extends ActionInfo with the thermostat settings a schedule action carries: the mode string, the
 * start and end times of the period, and the heat and cool set points. Every field is a nullable
 * wrapper, so unset values stay null rather than zero.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

import com.elnotra.ui.rest.nga.rules.base.ActionInfo;

public class ThermostatActionInfo extends ActionInfo {

	private Long modeEndingTime;
	private Long modeStartingTime;
	private Float thermoCoolSetPoint;
	private Float thermoHeatSetPoint;
	private String thermoMode;

	public Long getModeEndingTime() {
		return modeEndingTime;
	}

	public Long getModeStartingTime() {
		return modeStartingTime;
	}

	public Float getThermoCoolSetPoint() {
		return thermoCoolSetPoint;
	}

	public Float getThermoHeatSetPoint() {
		return thermoHeatSetPoint;
	}
	
	public String getThermoMode() {
		return thermoMode;
	}

	public void setModeEndingTime(Long modeEndingTime) {
		this.modeEndingTime = modeEndingTime;
	}

	public void setModeStartingTime(Long modeStartingTime) {
		this.modeStartingTime = modeStartingTime;
	}

	public void setThermoCoolSetPoint(Float thermoCoolSetPoint) {
		this.thermoCoolSetPoint = thermoCoolSetPoint;
	}

	public void setThermoHeatSetPoint(Float thermoHeatSetPoint) {
		this.thermoHeatSetPoint = thermoHeatSetPoint;
	}

	public void setThermoMode(String thermoMode) {
		this.thermoMode = thermoMode;
	}
}
