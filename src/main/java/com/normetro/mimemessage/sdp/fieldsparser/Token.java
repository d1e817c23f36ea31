/*
 * Pairs a token's text with an integer type code, as returned by the lexer matches in the parsers;
 * toString gives "tokenValue = x/tokenType = n" for debugging.
 */
package com.normetro.mimemessage.sdp.fieldsparser;

public class Token {
    protected int m_tokenType;
    protected String m_tokenValue;

    public Token() {
    }

    public Token(String tokenValue, int tokenType) {
        m_tokenValue = tokenValue;
        m_tokenType = tokenType;
    }

    public int getTokenType() {
        return m_tokenType;
    }

    public String getTokenValue() {
        return m_tokenValue;
    }

    @Override
    public String toString() {
        return "tokenValue = " + m_tokenValue + "/tokenType = " + m_tokenType;
    }
}
