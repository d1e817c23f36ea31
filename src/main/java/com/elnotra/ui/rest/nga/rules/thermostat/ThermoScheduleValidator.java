/*
 * Checks that the home schedule start times, stored by ThermoScheduleModes ordinal, rise strictly
 * through the day, and records the position where the order first breaks.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

import java.util.ArrayList;
import java.util.List;

public class ThermoScheduleValidator {

	private int errorIndex;
	/**
	 * List.add at an index needs the list to hold at least that many entries, so the add methods
	 * must be called in wake, day, eve, sleep order. Calling addDayTime first on an empty list
	 * throws IndexOutOfBoundsException.
	 */
	private List<Long> scheduleTime = new ArrayList<Long>(4);

	public void addDayTime(Long dayTime) {
		scheduleTime.add(ThermoScheduleModes.HOME_DAY.ordinal(), dayTime);
	}

	public void addEveTime(Long eveTime) {
		scheduleTime.add(ThermoScheduleModes.HOME_EVE.ordinal(), eveTime);
	}

	public void addSleepTime(Long sleepTime) {
		scheduleTime.add(ThermoScheduleModes.HOME_SLEEP.ordinal(), sleepTime);
	}

	public void addWakeTime(Long wakeTime) {
		scheduleTime.add(ThermoScheduleModes.HOME_WAKE.ordinal(), wakeTime);
	}

	public int getErrorIndex() {
		return errorIndex;
	}

	/**
	 * Leading nulls are skipped. If every entry is null or nothing was added, it returns false
	 * with errorIndex left at -1. Each later non-null time is compared with the last non-null one,
	 * so gaps are allowed: [06:00, null, 05:00] fails with errorIndex 2.
	 */
	public boolean validateThermoScheduleTimes() {
		int homeModesIndex = 0;
		Long firstTime;
		boolean condition = false;
		errorIndex = -1;
		while (homeModesIndex < scheduleTime.size()
				&& scheduleTime.get(homeModesIndex) == null) {
			homeModesIndex++;
		}
		if (homeModesIndex == scheduleTime.size()) {
			return false;
		}
		firstTime = scheduleTime.get(homeModesIndex);
		homeModesIndex++;
		condition = true;
		// every set time must be strictly later than the previous set one
		for (; homeModesIndex < scheduleTime.size(); homeModesIndex++) {
			if (scheduleTime.get(homeModesIndex) != null) {
				if (scheduleTime.get(homeModesIndex) <= firstTime) {
					condition = false;
					break;
				}
				firstTime = scheduleTime.get(homeModesIndex);
			}
		}
		if (!condition) {
			errorIndex = homeModesIndex;
		}
		return condition;
	}
}
