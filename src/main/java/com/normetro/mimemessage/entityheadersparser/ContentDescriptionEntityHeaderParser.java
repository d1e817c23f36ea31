/*
 * Reads a Content-Description header from a string or from a Lexer handed over by the caller. The
 * text after the name becomes the description.
 */
package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentDescriptionEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;

/**
 * Parses "Content-Description: text".
 */
public class ContentDescriptionEntityHeaderParser extends EntityHeaderParser {
	public ContentDescriptionEntityHeaderParser(String content) {
		super(content);
	}

	public ContentDescriptionEntityHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public EntityHeader parse() throws ParseException {
		// 2052 is the code the Lexer constructor registers for "Content-Description".
		headerName(2052);
		ContentDescriptionEntityHeader header = new ContentDescriptionEntityHeader();
		// The remainder of the line is kept whole, spaces included, except at its ends.
		header.setDescription(m_lexer.getLine().trim());
		return header;
	}
}
