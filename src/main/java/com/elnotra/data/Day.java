/*
 * Single-letter constants converted to and from strings by exact constant name.
 */
package com.elnotra.data;

public enum Day {

	U, M, T, W, R, F, S;

	public static Day fromValue(String v) {
		return valueOf(v);
	}

	public final String value() {
		return name();
	}

}
