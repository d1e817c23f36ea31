/*
 * Reads a Content-Length header and stores the number as an int. Text that does not fit an int is
 * reported as ParseException.
 */
package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentLengthEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;

/**
 * Parses "Content-Length: n".
 */
public class ContentLengthEntityHeaderParser extends EntityHeaderParser {
	public ContentLengthEntityHeaderParser(String content) {
		super(content);
	}

	public ContentLengthEntityHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public EntityHeader parse() throws ParseException {
		headerName(2055);
		ContentLengthEntityHeader header = new ContentLengthEntityHeader();
		try {
			// A value beyond the int range, such as "3000000000", makes parseInt throw
			// NumberFormatException, which is turned into ParseException below.
			header.setContentLength(Integer.parseInt(m_lexer.number()));
		} catch (NumberFormatException e) {
			throw new ParseException("ContentLengthEntityHeaderParser::parse: " + e, 0);
		}
		m_lexer.trailingWS();
		return header;
	}
}
