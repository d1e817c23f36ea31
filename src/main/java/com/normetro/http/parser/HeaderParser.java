package com.normetro.http.parser;

import com.normetro.http.header.Header;
import com.normetro.http.header.impl.HeaderFactoryImpl;

import java.text.ParseException;

/**
 * Parses one header line "Name: value\r\n" into the header type of its name: Content-Length,
 * Content-Type, or an extension header.
 */
public class HeaderParser {
	private static final HeaderFactoryImpl FACTORY = new HeaderFactoryImpl();
	private final String m_line;

	public HeaderParser(String line) {
		m_line = line;
	}

	public Header parse() throws ParseException {
		int colon = m_line.indexOf(':');
		if (colon <= 0)
			throw new ParseException("HeaderParser.parse: no header name: " + m_line, 0);
		return FACTORY.createHeader(m_line.substring(0, colon).trim(), m_line.substring(colon + 1).trim());
	}
}
