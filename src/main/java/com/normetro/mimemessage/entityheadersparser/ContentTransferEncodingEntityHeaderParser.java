/*
 * Reads a Content-Transfer-Encoding header. The single token after the name is stored as the
 * encoding.
 */
package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentTransferEncodingEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;

/**
 * Parses "Content-Transfer-Encoding: token".
 */
public class ContentTransferEncodingEntityHeaderParser extends EntityHeaderParser {
	public ContentTransferEncodingEntityHeaderParser(String content) {
		super(content);
	}

	public ContentTransferEncodingEntityHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public EntityHeader parse() throws ParseException {
		// 2057 is the code the Lexer constructor registers for "Content-Transfer-Encoding".
		headerName(2057);
		ContentTransferEncodingEntityHeader header = new ContentTransferEncodingEntityHeader();
		// Only one token is taken; trailingWS then handles what follows it.
		header.setEncoding(m_lexer.match(4095).getTokenValue());
		m_lexer.trailingWS();
		return header;
	}
}
