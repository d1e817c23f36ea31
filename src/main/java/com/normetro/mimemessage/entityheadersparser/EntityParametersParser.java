/*
 * Adds parameter parsing for headers whose value carries name=value pairs, filling the header's
 * parameter list through nameValue with '=' as the separator.
 */
package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ParametersEntityHeader;

import java.text.ParseException;

public class EntityParametersParser extends EntityHeaderParser {

/**
 * Create a new EntityParametersParser.
 */
public
EntityParametersParser(String content)
{
	super(content);
}

/**
 * Create a new EntityParametersParser.
 */
public
EntityParametersParser(Lexer lexer)
{
	super(lexer);
}

/**
 * Reads ';'-prefixed parameters after the main value until the next non-blank character is not
 * ';'; for example, "; charset=utf-8; format=flowed" adds two.
 */
protected void
parse (ParametersEntityHeader header)
        throws ParseException
{
	while (true) {
		m_lexer.SPorHT();
		if (m_lexer.lookAhead(0) != ';')
			return;
		m_lexer.consume(1);
		m_lexer.SPorHT();
		this.nameValue('=', header.getParameters());
	}
}

/**
 * Unlike parse, this expects a parameter first, with no leading ';', and continues while ';'
 * follows each one.
 */
protected void
parseNameValueList(ParametersEntityHeader header)

        throws ParseException
{

        // Any parms in this string are dropped.
        header.removeParameters();
        while (true) {
                m_lexer.SPorHT();
                this.nameValue('=', header.getParameters());
                m_lexer.SPorHT();
                char la = m_lexer.lookAhead(0);
                if (la == ';') {
                        m_lexer.consume(1);
                        continue;
                }
                return;
        }
}

}
