/*
 * Converts request strings to String, String[], Long, Integer or Boolean, either strictly by a
 * target class or leniently by the runtime class of a default value.
 */
package com.elnotra.ui.rest.nga.util;

import java.util.regex.Pattern;

public class ValueConverter {
	private static final Pattern DELIMITER_PATTERN = Pattern.compile("\\s*,\\s*");

	private ValueConverter() {
	}

	@SuppressWarnings("unchecked")
	public static <T> T getValue(String value, Class<T> type) {
		if (value == null) {
			return null;
		}

		if (String.class.isAssignableFrom(type)) {
			return (T) value;
		}

		if (String[].class.isAssignableFrom(type)) {
			// Splits on commas and the whitespace around them, so "a , b,c" gives a, b and c.
			return (T) DELIMITER_PATTERN.split(value);
		}

		// A number that fails to parse falls through to the IllegalArgumentException at the end,
		// as an unsupported type does.
		if (Long.class.isAssignableFrom(type)) {
			try {
				return (T) Long.valueOf(value);
			} catch (NumberFormatException ignore) {
			}
		} else if (Integer.class.isAssignableFrom(type)) {
			try {
				return (T) Integer.valueOf(value);
			} catch (NumberFormatException ignore) {
			}
		} else if (Boolean.class.isAssignableFrom(type)) {
			// Specially treat the cases: Enabled, Enable, Yes or On as true
			return (T) (Boolean.valueOf(value.equalsIgnoreCase("enabled") || value.equalsIgnoreCase("enable")
					|| value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on") ? "true" : value));
		}

		throw new IllegalArgumentException("Unsupported type " + type);
	}

	public static <T> T getValue(String value, T defaultValue) {
		if (defaultValue == null) {
			return (T) value;
		}
		// Any failure of the typed overload gives the default: ("7", 5) gives 7, while ("abc", 5)
		// and (null, 5) give 5.
		if (value != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<T> type = (Class<T>) defaultValue.getClass();
				return getValue(value, type);
			} catch (Exception ignore) {
			}
		}
		return defaultValue;
	}

	public static String toOraStr(String t) {
		// Null and the empty string both become a single space; any other string is returned as
		// is.
		if (t == null || t.length() == 0) {
			return " ";
		} else {
			return t;
		}
	}
}
