package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.SessionNameField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;

/**
 * Parses an "s=" line; the name is the rest of the line.
 */
public class SessionNameFieldParser extends FieldParser {
    public SessionNameFieldParser(Lexer lex) {
        super(lex);
    }

    public SessionNameFieldParser(String field) {
        super(field);
    }

    @Override
    public SDPField parse() throws ParseException {
        fieldName(2050);
        return new SessionNameField(m_lexer.getLine().trim());
    }
}
