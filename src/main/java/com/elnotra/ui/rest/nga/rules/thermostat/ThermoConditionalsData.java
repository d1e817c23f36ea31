/*
 * Collects the per-mode ThermoConditionalData for one thermostat, keyed by ThermoConditional,
 * together with the thermostat id and mode. The map starts with every key present and mapped to
 * null, and isThermoModesEmpty treats null values as absent. After the modes are added,
 * setEndTimeForHomeModes gives each present home mode an end time. That end time is the start of
 * the next home mode that has one, wrapping round to the front.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

import java.util.HashMap;
import java.util.Map;

public class ThermoConditionalsData {

	private Map<ThermoConditional, ThermoConditionalData> conditionalsData = new HashMap<ThermoConditional, ThermoConditionalData>();
	private String thermoId;
	private String thermoMode;
	
	public ThermoConditionalsData(String thermoMode, String thermoId) {
		super();
		this.thermoMode = thermoMode;
		this.thermoId = thermoId;
		conditionalsData = new HashMap<ThermoConditional, ThermoConditionalData>();
		// Seeding every constant with null means a lookup never has to tell a missing key from an
		// unset mode.
		for (ThermoConditional thermoConditional : ThermoConditional.values()) {
			conditionalsData.put(thermoConditional, null);
		}
	}

	/**
	 * Scans forward from index+1 for the next non-null start, then wraps to the front; if no other
	 * mode has a time, the mode's own start is returned.
	 */
	private Long getEndTime(Long[] homeModes, int totalLength, int index) {
		int i = index + 1;
		// the last mode starts its search from the beginning
		if (i == totalLength) {
			i = 0;
		}
		for (; i < totalLength; i++) {
			if (homeModes[i] != null) {
				return homeModes[i];
			}
		}
		for (i = 0; i < index; i++) {
			if (homeModes[i] != null) {
				return homeModes[i];
			}
		}
		return homeModes[index];
	}
	
	public void addThermoConditional(ThermoConditional key, ThermoConditionalData thermoData) {
		conditionalsData.put(key, thermoData);
	}
	
	public ThermoConditionalData getThermoConditionalData(
			ThermoConditional enumKey) {
		return conditionalsData.get(enumKey);
	}

	public String getThermoId() {
		return thermoId;
	}

	public String getThermoMode() {
		return thermoMode;
	}

	/**
	 * Empty when there is no thermostat id or when no mode holds data.
	 */
	public boolean isEmpty() {
		return (thermoId == null || isThermoModesEmpty());
	}

	public boolean isThermoModesEmpty() {
		for ( ThermoConditionalData condData : conditionalsData.values() ) {
			if ( condData != null ) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * The first loop copies the start times of the first four constants, the home modes, into
	 * times; an absent mode or a missing start leaves null, and AWAY is skipped. Example: wake
	 * 06:00, day absent, eve 18:00 and sleep 22:00 give wake an end of 18:00, eve an end of 22:00,
	 * and sleep an end of 06:00 by wrapping round.
	 */
	public void setEndTimeForHomeModes() {
		Long[] times = new Long[4];
		int i =0;
		int length = 4;
		for (ThermoConditional thermoConditional : ThermoConditional.values()) {
			if (i < length) {
				if (conditionalsData.get(thermoConditional) != null) {
					ThermoConditionalData thermoData = conditionalsData.get(thermoConditional);
					times[i] = thermoData.getStartTime();
					i++;
				} else {
					times[i] = null;
					i++;
				}
			} else {
				break;
			}
		}
		// values().length - 1 is 4, which relies on AWAY being the last constant.
		length = ThermoConditional.values().length - 1;
		for (int index = 0; index < length; index++) {
			if (conditionalsData.get(ThermoConditional.values()[index]) != null) {
				conditionalsData.get(ThermoConditional.values()[index]).setEndTime(
						getEndTime(times, length, index));
			}
		}
	}

	public void setThermoId(String thermoId) {
		this.thermoId = thermoId;
	}

	public void setThermoMode(String thermoMode) {
		this.thermoMode = thermoMode;
	}
}
