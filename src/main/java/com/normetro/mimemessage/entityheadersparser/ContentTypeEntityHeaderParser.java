package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentTypeEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;

/**
 * This class can parse ContentType entity headers.
 */
public class ContentTypeEntityHeaderParser extends EntityParametersParser {
/**
 * Create a new ContentTypeEntityHeaderParser from a header string.
 * @param content String to be parsed.
 */
public
ContentTypeEntityHeaderParser(String content)
{
	super(content);
}

/**
 * Create a new ContentTypeEntityHeaderParser parser.
 */
public
ContentTypeEntityHeaderParser(Lexer lexer)
{
	super(lexer);
}

/**
 * Parse it
 */
public EntityHeader 
parse() throws ParseException
{
	headerName(2054);
	// "text/plain; charset=utf-8" gives type "text" and subtype "plain". Whitespace is allowed
	// before the slash.
	Token contentType = m_lexer.match(4095);
	m_lexer.SPorHT();
	ContentTypeEntityHeader type = new ContentTypeEntityHeader();
	type.setContentType(contentType.getTokenValue());
	// Get the subtype.
	m_lexer.match('/');
	Token contentSubType = m_lexer.match(4095);
	type.setContentSubType(contentSubType.getTokenValue());
	// Parameters after the subtype go into the header's parameter list. A header with no
	// parameters is also accepted.
	super.parse(type);
	m_lexer.trailingWS();

	return type;

}
}
