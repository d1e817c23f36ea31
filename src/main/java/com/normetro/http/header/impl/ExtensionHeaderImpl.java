/*
 * Holds any header's value as text. setValue trims the value and rejects null, while
 * HeaderFactoryImpl writes m_value directly for Accept and Connection.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.ExtensionHeader;

import java.text.ParseException;

/**
 * Header kept as its raw (trimmed) value.
 */
public class ExtensionHeaderImpl extends HTTPHeader implements ExtensionHeader {
	protected String m_value;

	public ExtensionHeaderImpl(String name) {
		super(name);
	}

	@Override
	public String getValue() {
		return m_value;
	}

	@Override
	public void setValue(String value) throws ParseException {
		if (value == null)
			throw new ParseException("ExtensionHeaderImpl.setValue: null value", 0);
		m_value = value.trim();
	}

	@Override
	public String encodeBody() {
		// A value that was never set encodes as an empty body, giving a line of just the name and
		// a colon.
		return m_value == null ? "" : m_value;
	}
}
