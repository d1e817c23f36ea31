package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.InformationField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;

/**
 * Parses an "i=" line; the information is the rest of the line.
 */
public class InformationFieldParser extends FieldParser {
    public InformationFieldParser(Lexer lex) {
        super(lex);
    }

    public InformationFieldParser(String field) {
        super(field);
    }

    @Override
    public SDPField parse() throws ParseException {
        fieldName(2051);
        return new InformationField(m_lexer.getLine().trim());
    }
}
