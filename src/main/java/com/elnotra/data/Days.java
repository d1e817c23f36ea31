package com.elnotra.data;

import java.util.ArrayList;

public class Days {

	protected java.util.List<Day> day;

	/**
	 * Gets the value of the day property.
	 */
	public java.util.List<Day> getDay() {
		// The list is created on first read, so this never returns null.
		if (day == null) {
			day = new ArrayList<Day>();
		}
		return this.day;
	}

}
