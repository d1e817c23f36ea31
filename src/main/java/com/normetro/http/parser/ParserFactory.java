package com.normetro.http.parser;

import java.text.ParseException;

/**
 * Picks the parser of one header line "Name: value\r\n".
 */
public class ParserFactory {
	public static HeaderParser createParser(String line) throws ParseException {
		if (line == null || line.indexOf(':') <= 0)
			throw new ParseException("ParserFactory.createParser: not a header: " + line, 0);
		return new HeaderParser(line);
	}
}
