/*
 * Device categories, each paired with a lowercase string that fromValue matches and value returns.
 */
package com.elnotra.data;

public enum DeviceCategory {

	SENSOR("sensor"), CAMERA("camera"), THERMALSTAT("thermalstat"), LIGHTING(
			"lighting"), KEYPAD("keypad"), KEYFOB("keyfob");

	private final String value;

	DeviceCategory(String v) {
		value = v;
	}

	public static DeviceCategory fromValue(String v) {
		for (DeviceCategory c : DeviceCategory.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// Reached for null or mismatched case, e.g. "Sensor".
		throw new IllegalArgumentException(v);
	}

	public final String value() {
		return value;
	}

}
