/*
 * Disposition kinds paired with strings such as "LatestImage"; value returns that string, not the
 * constant name.
 */
package com.elnotra.data;

public enum DispositionType {

	DEFAULT_TEXT("DefaultText"),
	CUSTOM_TEXT("CustomText"),
	LATEST_IMAGE("LatestImage"),
	LATEST_VIDEO("LatestVideo");

	private final String value;

	DispositionType(String v) {
		value = v;
	}

	/**
	 * Matches the strings, not the names, so fromValue("LATEST_IMAGE") throws.
	 */
	public static DispositionType fromValue(String v) {
		for (DispositionType c : DispositionType.values()) {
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
