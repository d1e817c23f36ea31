package com.normetro.http.header;

import java.text.ParseException;

/**
 * A header kept as its raw value.
 */
public interface ExtensionHeader extends Header {
	String getValue();

	void setValue(String value) throws ParseException;
}
