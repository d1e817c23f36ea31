/*
 * Device states, each paired with a lowercase string; value returns that string, and fromValue
 * maps text back by exact, case-sensitive match.
 */
package com.elnotra.data;

public enum DeviceStatus {

	NEW("new"),
	ONLINE("online"),
	AWOL("awol"),
	UNKNOWN("unknown"),
	INSTALLING("installing"),
	OK("ok"),
	MISSING("missing"),
	CONFIGURATION_FAILURE("configuration_failure"),
	UPGRADING("upgrading"),
	SEARCHING("searching"),
	CONFIGURING("configuring");

	private final String value;

	DeviceStatus(String v) {
		value = v;
	}

	public static DeviceStatus fromValue(String v) {
		for (DeviceStatus c : DeviceStatus.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// Reached for null or unmatched text, e.g. "OK" or "Online".
		throw new IllegalArgumentException(v);
	}

	public final String value() {
		return value;
	}

}
