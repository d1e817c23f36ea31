/*
 * Turns a status line into a StatusLine. The version and a numeric code are required, and whatever
 * follows the code becomes the reason phrase.
 */
package com.normetro.http.parser;

import com.normetro.http.header.impl.StatusLine;

import java.text.ParseException;

/**
 * Parses "VERSION code reason\r\n"; the reason phrase may hold spaces or be missing.
 */
public class StatusLineParser {
	private final String m_line;

	public StatusLineParser(String line) {
		m_line = line;
	}

	public StatusLine parse() throws ParseException {
		// The limit of 3 keeps the reason phrase whole: "HTTP/1.1 404 Not Found" gives
		// ["HTTP/1.1", "404", "Not Found"].
		String[] parts = m_line.trim().split("[ \t]+", 3);
		// "HTTP/1.1 200" has two parts and passes; a lone version does not.
		if (parts.length < 2)
			throw new ParseException("StatusLineParser.parse: bad status line: " + m_line, 0);
		StatusLine line = new StatusLine();
		line.setHTTPVersion(parts[0]);
		try {
			// A non-numeric code such as "OK" makes parseInt throw, and that failure is reported
			// as ParseException for the whole line.
			line.setStatusCode(Integer.parseInt(parts[1]));
		} catch (NumberFormatException e) {
			throw new ParseException("StatusLineParser.parse: bad status code: " + m_line, 0);
		}
		// Only a three-part line sets a reason phrase; with two parts the reason is left as the
		// new StatusLine had it.
		if (parts.length == 3)
			line.setReasonPhrase(parts[2]);
		return line;
	}
}
