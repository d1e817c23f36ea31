/*
 * Splits a request line into method, URI and version and builds a RequestLine from them. Exactly
 * three whitespace-separated parts are required.
 */
package com.normetro.http.parser;

import com.normetro.http.address.URIImpl;
import com.normetro.http.header.impl.RequestLine;

import java.text.ParseException;

/**
 * Parses "METHOD uri VERSION\r\n".
 */
public class RequestLineParser {
	private final String m_line;

	public RequestLineParser(String line) {
		m_line = line;
	}

	public RequestLine parse() throws ParseException {
		// "GET  /a  HTTP/1.1" gives three parts despite the doubled spaces; a URI containing a
		// space gives four and is rejected below.
		String[] parts = m_line.trim().split("[ \t]+");
		if (parts.length != 3)
			throw new ParseException("RequestLineParser.parse: bad request line: " + m_line, 0);
		// The constructor takes the URI first and the method second; the version is set
		// afterwards.
		RequestLine line = new RequestLine(new URIImpl(parts[1]), parts[0]);
		line.setHTTPVersion(parts[2]);
		return line;
	}
}
