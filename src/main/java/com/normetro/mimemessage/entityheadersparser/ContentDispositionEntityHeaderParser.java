/*
 * Reads a Content-Disposition header: the name, one token as the disposition, then parameters
 * through EntityParametersParser.
 */
package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentDispositionEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;

/**
 * Parses "Content-Disposition: type;name=value...".
 */
public class ContentDispositionEntityHeaderParser extends EntityParametersParser {
	public ContentDispositionEntityHeaderParser(String content) {
		super(content);
	}

	public ContentDispositionEntityHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public EntityHeader parse() throws ParseException {
		headerName(2053);
		ContentDispositionEntityHeader header = new ContentDispositionEntityHeader();
		// The matched token's text becomes the disposition; match also records it as the lexer's
		// last match.
		header.setDisposition(m_lexer.match(4095).getTokenValue());
		// The same header object is passed up, so any parameters that are read end up on it.
		super.parse(header);
		m_lexer.trailingWS();
		return header;
	}
}
