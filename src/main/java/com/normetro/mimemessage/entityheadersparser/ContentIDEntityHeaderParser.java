package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentIDEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;

/**
 * This class can parse ContentID entity headers.
 */
public class ContentIDEntityHeaderParser extends EntityHeaderParser {
/**
 * Create a new ContentIDEntityHeaderParser from a header string.
 * @param content String to be parsed.
 */
public
ContentIDEntityHeaderParser(String content)
{
	super(content);
}

/**
 * Create a new ContentIDEntityHeaderParser parser.
 */
public
ContentIDEntityHeaderParser(Lexer lexer)
{
	super(lexer);
}

/**
 * Parse it
 * @return a ContentIDEntityHeader structure
 */
public EntityHeader
parse() throws ParseException
{
	// Optional whitespace is accepted on both sides of the colon after the header name, as in
	// every parser that uses headerName.
	this.headerName(2056);
	ContentIDEntityHeader contentID = new ContentIDEntityHeader();
	// Consume the <
	m_lexer.match('<');
	// Next is something of the form 'blah@blah' followed by >
	String msgID = m_lexer.getString('>');
	// The angle brackets are put back around the text read, so an ID given as "<abc@host>" is
	// stored as "<abc@host>" again.
	contentID.setID("<" + msgID + ">");
	m_lexer.trailingWS();

	return contentID;
}

}
