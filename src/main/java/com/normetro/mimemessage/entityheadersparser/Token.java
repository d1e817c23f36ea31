/*
 * Pairs a lexer token's text with its integer type; the fields are protected, so package code such
 * as nameValue reads m_tokenValue directly.
 */
package com.normetro.mimemessage.entityheadersparser;

public class Token {
protected String 		m_tokenValue;
protected int 		m_tokenType;

public
Token() {
};

public
Token(String tokenName, int tokenType) {
	m_tokenValue = tokenName;
	m_tokenType = tokenType;
}

public int getTokenType() {
	return m_tokenType;
}

public String getTokenValue() {
	return m_tokenValue;
}


public String toString() {
	String retval = "tokenValue = " + m_tokenValue
		+ "/tokenType = " + m_tokenType;
	return retval;
}
}
