/*
 * Parses a version line in three steps: it matches the "v" keyword, reads a run of digits as the
 * version, and then skips trailing blanks and one line break.
 */
package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.VersionField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;

/**
 * Parses a "v=" line, e.g. "v=0".
 */
public class VersionFieldParser extends FieldParser {
    public VersionFieldParser(Lexer lex) {
        super(lex);
    }

    public VersionFieldParser(String field) {
        super(field);
    }

    @Override
    public SDPField parse() throws ParseException {
        fieldName(2049);
        // Throws ParseException when no digit follows, as in "v=x".
        String version = m_lexer.number();
        m_lexer.trailingWS();
        // A NumberFormatException from VersionField is turned into a ParseException at offset 0.
        try {
            return new VersionField(version);
        } catch (NumberFormatException e) {
            throw new ParseException("VersionFieldParser::parse: " + e, 0);
        }
    }
}
