/*
 * Parses an SDP media line into a MediaDescriptionField by reading the media type, port, optional
 * port count and protocol, then one or more formats.
 */
package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.MediaDescriptionField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;

public class MediaDescriptionFieldParser extends FieldParser {
    public MediaDescriptionFieldParser(Lexer lex) {
        super(lex);
    }

    public MediaDescriptionFieldParser(String field) {
        super(field);
    }

    @Override
    public SDPField parse() throws ParseException {
        fieldName(2056);

        Token t;
        MediaDescriptionField field = new MediaDescriptionField();

        t = m_lexer.match(4095);
        field.setMedia(t.getTokenValue());

        m_lexer.SPorHT();

        field.setPort(Integer.parseInt(m_lexer.number()));
        m_lexer.SPorHT();

        // "m=audio 49170/2 RTP/AVP 0 8" yields media "audio", port 49170, port count 2, protocol
        // "RTP/AVP" and formats "0" and "8".
        if (m_lexer.lookAhead(0) == '/') {
            m_lexer.match('/');
            field.setPortCount(Integer.parseInt(m_lexer.number()));
            m_lexer.SPorHT();
        }

        field.setProtocol(m_lexer.getNextToken(' '));
        m_lexer.SPorHT();

        t = m_lexer.match(4095);

        // At least one format is always added; the loop continues only while a space follows a
        // format and stops when the next token is empty.
        do {
            field.addFormat(t.getTokenValue());

            if (m_lexer.lookAhead(0) != ' ') {
                break;
            }

            m_lexer.SPorHT();

            t = m_lexer.match(4095);
        } while (t.getTokenValue().length() != 0);

        m_lexer.trailingWS();

        return field;
    }
}
