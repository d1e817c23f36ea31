/*
 * Status constants whose string form is the exact, case-sensitive constant name.
 */
package com.elnotra.data;

public enum ContactStatus {

	UNKNOWN, OPT_OUT, OPT_IN, PENDING_OPT_IN;

	public static ContactStatus fromValue(String v) {
		return valueOf(v);
	}

	public final String value() {
		return name();
	}

}
