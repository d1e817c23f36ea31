/*
 * Destination kinds whose string form is the constant name; unknown text throws.
 */
package com.elnotra.data;

public enum DestinationType {

	EMAIL, SMS, PUSH;

	public static DestinationType fromValue(String v) {
		return valueOf(v);
	}

	public final String value() {
		return name();
	}

}
