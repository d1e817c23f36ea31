/*
 * Default parser for SDP lines that have no dedicated parser: it turns the text before the first
 * '=' and the trimmed rest into an ExtensionField. Subclasses reuse its lexer and fieldName.
 */
package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.ExtensionField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;

public class FieldParser {

    protected Lexer m_lexer;

    public FieldParser(Lexer lex) {
        m_lexer = lex;
    }

    public FieldParser(String field) {
        m_lexer = new Lexer("fieldLexer", field);
    }

    /**
     * Matches the expected name and '=', skipping blanks around them, so the lexer then points at
     * the value.
     */
    protected void fieldName(int fieldNameType) throws ParseException {
        m_lexer.match(fieldNameType);
        m_lexer.SPorHT();
        m_lexer.match('=');
        m_lexer.SPorHT();
    }

    public SDPField parse() throws ParseException {
        String fieldName = m_lexer.getNextToken('=');
        m_lexer.consume(1);

        String rest = m_lexer.getLine().trim();
        ExtensionField extnField = new ExtensionField(fieldName);
        extnField.setValue(rest);

        return extnField;
    }

}
