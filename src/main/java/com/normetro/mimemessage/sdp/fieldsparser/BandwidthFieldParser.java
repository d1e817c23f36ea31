/*
 * Parses a bandwidth field: the body up to the first colon is the type, and the rest is an integer
 * bandwidth. "AS:512" gives type "AS" and bandwidth 512.
 */
package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.BandwidthField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;

/**
 * Parses a "b=" line "type:bandwidth", e.g. "b=AS:512".
 */
public class BandwidthFieldParser extends FieldParser {
    public BandwidthFieldParser(Lexer lex) {
        super(lex);
    }

    public BandwidthFieldParser(String field) {
        super(field);
    }

    @Override
    public SDPField parse() throws ParseException {
        fieldName(2055);
        // After fieldName, the body is whatever getLine returns, trimmed.
        String body = m_lexer.getLine().trim();
        // Only the first colon splits, so "AS:1:2" leaves "1:2" for parseInt, which fails.
        int colon = body.indexOf(':');
        if (colon < 0)
            throw new ParseException("BandwidthFieldParser::parse: bad bandwidth: " + body, 0);
        BandwidthField field = new BandwidthField(body);
        field.setType(body.substring(0, colon).trim());
        try {
            // An empty or non-numeric bandwidth, as in "AS:", makes parseInt throw
            // NumberFormatException.
            field.setBandwidth(Integer.parseInt(body.substring(colon + 1).trim()));
        } catch (IllegalArgumentException e) {
            throw new ParseException("BandwidthFieldParser::parse: " + e, 0);
        }
        return field;
    }
}
