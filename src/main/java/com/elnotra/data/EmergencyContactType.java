/*
 * Contact roles whose strings are "Verify" and "Notify"; fromValue accepts only these exact
 * strings, throwing IllegalArgumentException otherwise, null included.
 */
package com.elnotra.data;

public enum EmergencyContactType {

	VERIFY("Verify"),
	NOTIFY("Notify");

	private final String value;

	EmergencyContactType(String v) {
		value = v;
	}

	public static EmergencyContactType fromValue(String v) {
		for (EmergencyContactType c : EmergencyContactType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

	public final String value() {
		return value;
	}

}
