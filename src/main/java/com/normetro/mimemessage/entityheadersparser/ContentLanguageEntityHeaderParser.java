package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentLanguageEntityHeader;
import com.normetro.mimemessage.entityheaders.ContentLanguageEntityHeaderList;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;
import java.util.Locale;

/**
 * This class can parse ContentLanguage entity headers.
 */
public class ContentLanguageEntityHeaderParser extends EntityHeaderParser {
/**
 * Create a new ContentLanguageEntityHeaderParser from a header string.
 * @param content String to be parsed.
 */
public
ContentLanguageEntityHeaderParser(String content)
{
	super(content);
}

/**
 * Create a new ContentLanguageEntityHeaderParser parser.
 */
public
ContentLanguageEntityHeaderParser(Lexer lexer)
{
	super(lexer);
}

/**
 * Skips leading whitespace before the tag, so the tag after a comma in "en, fr" is read as well.
 */
private EntityHeader parseLanguageTag() throws ParseException {
	ContentLanguageEntityHeader header = new ContentLanguageEntityHeader();
	// Get the language tag.
	m_lexer.SPorHT();
	Token aLanguage = m_lexer.match(4095);
	// The country is always US: tag "en" becomes locale en_US and "fr" becomes fr_US.
	header.setContentLanguage(new Locale(aLanguage.getTokenValue(), Locale.US.getCountry()));
	return header;
}

/**
 * Parse it
 */
public EntityHeader 
parse() throws ParseException
{
	ContentLanguageEntityHeaderList languages = new ContentLanguageEntityHeaderList();
	headerName(2051);

	// Tags are read until a carriage return. Every comma-separated tag is added to the same list,
	// in order.
	while (m_lexer.lookAhead(0) != '\r') {
		for (;;) {
			EntityHeader language = parseLanguageTag();
			languages.add(language);
			m_lexer.SPorHT();
			// Internal list delimeter.
			if (m_lexer.lookAhead(0) == ',')
				m_lexer.match(',');
			else
				break;
		}
	}
	m_lexer.trailingWS();

	return languages;

}
}
