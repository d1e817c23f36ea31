/*
 * Lists the four home schedule periods in day order. getName returns the JSON key of the period's
 * start time, such as "homeWakeTime", not the constant's name(), and order equals the ordinal.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

public enum ThermoScheduleModes {
	
	HOME_WAKE(0, "homeWakeTime"),
	HOME_DAY(1, "homeDayTime"),
	HOME_EVE(2, "homeEveTime"),
	HOME_SLEEP(3, "homeSleepTime");
	
	private final int order;
	private final String name;
	
	private ThermoScheduleModes(int order, String name){
		this.order = order;
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final int getOrder() {
		return order;
	}

}
