/*
 * Parses an SDP origin line into an OriginField, reading username, session id, session version,
 * network type, address type and address in that order.
 */
package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.OriginField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;

public class OriginFieldParser extends FieldParser {

    public OriginFieldParser(Lexer lex) {
        super(lex);
    }

    public OriginFieldParser(String field) {
        super(field);
    }

    @Override
    public SDPField parse() throws ParseException {
        // A session id that is not a number escapes the inner try and is reported here as a
        // ParseException.
        try {
            fieldName(2052);

            OriginField field = new OriginField();
            Token t;

            // A ParseException at any step stops reading, but the field is still returned with the
            // values read so far, so a line that ends after the session id still parses.
            try {
                t = m_lexer.match(4095);
                field.setUsername(t.getTokenValue());

                m_lexer.SPorHT();
                field.setSessionId(Long.parseLong(m_lexer.number()));
                m_lexer.SPorHT();

                // A session version that is not a number is skipped as a token instead, which
                // leaves the version at 0.
                try {
                    field.setSessionVersion(Long.parseLong(m_lexer.number()));
                } catch (NumberFormatException e) {
                    t = m_lexer.match(4095);
                }
                m_lexer.SPorHT();

                t = m_lexer.match(4095);
                field.setNetType(t.getTokenValue());
                m_lexer.SPorHT();

                t = m_lexer.match(4095);
                field.setAddressType(t.getTokenValue());
                m_lexer.SPorHT();

                t = m_lexer.match(4095);
                field.setAddress(t.getTokenValue());
            } catch (ParseException e) {
                // An incomplete origin line keeps the values parsed so far
            }

            m_lexer.trailingWS();

            return field;
        } catch (NumberFormatException e) {
            throw new ParseException("OriginFieldParser::parse: " + e, 0);
        }
    }
}
