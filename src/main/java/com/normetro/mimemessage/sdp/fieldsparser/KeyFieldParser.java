/*
 * Parses an SDP key line ("k=method" or "k=method:value") into a KeyField.
 */
package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.KeyField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;

public class KeyFieldParser extends FieldParser {
    public KeyFieldParser(Lexer lex) {
        super(lex);
    }

    public KeyFieldParser(String field) {
        super(field);
    }

    @Override
    public SDPField parse() throws ParseException {
        fieldName(2060);

        KeyField field = new KeyField();
        Token t = m_lexer.match(4095);
        field.setMethod(t.getTokenValue());

        // Without ':' only the method is set. With it, the method "uri" first reads a URI up to
        // the next space, and every method then takes the following token as the key.
        if (m_lexer.lookAhead(0) == ':') {
            // Consume the :
            m_lexer.match(':');
            // Consume spaces
            m_lexer.SPorHT();

            if (t.getTokenValue().equals("uri")) {
                field.setURI(m_lexer.getNextToken(' '));
                m_lexer.SPorHT();
            }

            t = m_lexer.match(4095);
            field.setKey(t.getTokenValue());
        }

        // Trailing blanks after the key are consumed before the field is returned.
        m_lexer.trailingWS();

        return field;
    }
}
