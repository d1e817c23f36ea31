/*
 * Holds a parameter value as a string. encode and toString wrap it in double quotes, and the getAs
 * methods convert it to other types on demand.
 */
package com.normetro.http.util;

import com.normetro.http.address.URI;
import com.normetro.http.address.URIImpl;

import java.text.ParseException;

/**
 * A parameter value that was, or is to be, written in double quotes.
 */
public class QuotedObject {
	private final String m_value;

	public QuotedObject(String value) {
		m_value = value;
	}

	public Object getValue() {
		return m_value;
	}

	/**
	 * Returned as stored; unlike the numeric and boolean getters it is not trimmed.
	 */
	public String getAsString() {
		return m_value;
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
	 * including "yes", gives false.
	 */
	public boolean getAsBoolean() {
		return Boolean.parseBoolean(m_value.trim());
	}

	public float getAsFloat() {
		return Float.parseFloat(m_value.trim());
	}

	public int getAsInt() {
		return Integer.parseInt(m_value.trim());
	}

	/**
	 * Parses base 16 without a prefix, so "ff" gives 255 while "0xff" throws
	 * NumberFormatException.
	 */
	public int getAsHexInt() {
		return Integer.parseInt(m_value.trim(), 16);
	}

	public long getAsLong() {
		return Long.parseLong(m_value.trim());
	}

	public URI getAsURI() throws ParseException {
		return new URIImpl(m_value);
	}

	public String encode() {
		return "\"" + m_value + "\"";
	}

	@Override
	public String toString() {
		return encode();
	}
}
