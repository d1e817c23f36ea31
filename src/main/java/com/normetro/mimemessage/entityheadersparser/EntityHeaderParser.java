/*
 * Parses one entity header line using a Lexer shared with subclasses. parseEntityHeader asks
 * EntityParserFactory for a parser chosen by header name and returns that parser's parse result.
 * Subclasses override parse and call headerName to step past the name and colon, then nameValue to
 * read parameters; the base parse handles headers with no dedicated parser.
 */
package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.EntityHeader;
import com.normetro.mimemessage.entityheaders.ExtensionEntityHeader;
import com.normetro.mimemessage.util.NameValueList;
import com.normetro.mimemessage.util.QuotedObject;

import java.text.ParseException;

public class EntityHeaderParser {
protected Lexer m_lexer;

public EntityHeaderParser(String msg) {
	m_lexer = new Lexer("command_keywordLexer", msg);
}

public EntityHeaderParser (Lexer lexer)
{
	// Save the reference to the lexer.
	m_lexer = lexer;
}

public static EntityHeader parseEntityHeader(String msg) throws ParseException {
	EntityHeaderParser parser = EntityParserFactory.createParser(msg);
	if (null == parser) {
		throw new ParseException("EntityHeaderParser::parseEntityHeader: Cannot create parser", 0);
	}
	EntityHeader myEntityHeader = parser.parse();
	return myEntityHeader;
}

/**
 * Matches the expected name token, then the colon, skipping whitespace on both sides, so the lexer
 * is left at the first character of the value.
 */
protected void
headerName(int tok) throws ParseException
{
	m_lexer.match(tok);
	m_lexer.SPorHT();
	m_lexer.match(':');
	m_lexer.SPorHT();
}

/**
 * A name with no separator after it, or a ParseException while reading the value, records the name
 * with a null value; a failure on the name itself propagates. Quoted values are stored as
 * QuotedObject, plain tokens as String.
 */
protected void
nameValue(char separator, NameValueList parms)
throws ParseException
{
        String name;
        String value;
        Token nameValueToken;
        char next;
        m_lexer.match(4095);
        nameValueToken = m_lexer.getMatch();
        name = nameValueToken.m_tokenValue;
        m_lexer.SPorHT();
        try {
                next = m_lexer.lookAhead(0);
                if (next == separator) {
                        m_lexer.consume(1);
                        m_lexer.SPorHT();
                        next = m_lexer.lookAhead(0);

                        if (next == '\"') {
                                value = m_lexer.quotedString();
                                parms.setValue(name, new QuotedObject(value));
                        } else {
                                m_lexer.match(4095);
                                nameValueToken = m_lexer.getMatch();
                                value = nameValueToken.m_tokenValue;
                                parms.setValue(name, value);
                        }
                } else {
                        parms.setValue(name, null);
               }
         } catch (ParseException ex) {
                        parms.setValue(name, null);
                }
}


/**
 * Takes the text before ':' as the name and the trimmed rest of the line as the value; for "X-Foo:
 * bar " the value is "bar".
 */
public EntityHeader 
parse() throws ParseException {
        String toParse = "";
        String name = m_lexer.getNextToken(':');
        m_lexer.consume(1);
        toParse = m_lexer.getLine().trim();
        ExtensionEntityHeader header = new ExtensionEntityHeader(name);
        header.setValue(toParse);
        return header;
}

}
