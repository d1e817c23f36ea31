/*
 * Maps each trigger time kind to three strings (an RRA value, an RRA internal value and a server
 * value). The two static lookups scan values() in declaration order and compare
 * case-insensitively. When Utilities.isEmpty accepts the input they return TIME_SINCE_MIDNIGHT,
 * and when no constant matches they return null.
 */
package com.elnotra.ui.rest.nga.rules.base;

import com.elnotra.ui.rest.nga.util.Utilities;

public enum TriggerTimeType {
	
	SUNSET("sunset", "sunset", "sunset"),
	SUNRISE("sunrise", "sunrise", "sunrise"),
	/**
	 * The empty internal value makes this the only constant whose internal string differs from its
	 * RRA string.
	 */
	TIME_SINCE_MIDNIGHT("time_of_day", "", "timeOfDay");


	private final String rraValue;
	private final String rraInternalValue;
	private final String serverValue;


	private TriggerTimeType(String rraValue, String rraInternalValue, String serverValue) {
		this.rraValue = rraValue;
		this.rraInternalValue = rraInternalValue;
		this.serverValue = serverValue;
	}

	public static TriggerTimeType getTimeTypeByRRAValue(String timeTypeString) {
		if (Utilities.isEmpty(timeTypeString)) {
			return TIME_SINCE_MIDNIGHT;
		}

		for (TriggerTimeType timeType : TriggerTimeType.values()) {
			if (timeType.getRraValue().equalsIgnoreCase(timeTypeString)) {
				return timeType;
			}
		}

		return null;
	}

	/**
	 * For example, "TIMEOFDAY" resolves to TIME_SINCE_MIDNIGHT here, while the RRA lookup needs
	 * "time_of_day"; "dusk" returns null from both.
	 */
	public static TriggerTimeType getTimeTypeByServerValue(String timeTypeString) {
		if (Utilities.isEmpty(timeTypeString)) {
			return TIME_SINCE_MIDNIGHT;
		}

		for (TriggerTimeType timeType : TriggerTimeType.values()) {
			if (timeType.getServerValue().equalsIgnoreCase(timeTypeString)) {
				return timeType;
			}
		}

		return null;
	}

	public final String getRraInternalValue() {
		return rraInternalValue;
	}

	public final String getRraValue() {
		return rraValue;
	}

	public final String getServerValue() {
		return serverValue;
	}
}
