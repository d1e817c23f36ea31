/*
 * Tokenizes one SDP line. Each field letter is registered as a keyword type just above
 * LexerCore.START, so a parser can match the letter by its type and then read the value with the
 * shared scanner.
 */
package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.util.LexerCore;

import java.text.ParseException;

/**
 * Lexer of one SDP line "x=value". Field letters are keywords; see {@link LexerCore}.
 */
public class Lexer extends LexerCore {
	private Token m_match;

	/**
	 * Keywords match without regard to case and only when no ID character follows them, so "v"
	 * does not match the start of "vx".
	 */
	public Lexer(String lexerName, String buffer) {
		super(lexerName, buffer);
		addKeyword("v", 2049);
		addKeyword("s", 2050);
		addKeyword("i", 2051);
		addKeyword("o", 2052);
		addKeyword("c", 2053);
		addKeyword("a", 2054);
		addKeyword("b", 2055);
		addKeyword("m", 2056);
		addKeyword("t", 2057);
		addKeyword("k", 2060);
	}

	public static String getFieldName(String field) {
		return before(field, '=');
	}

	public static String getFieldValue(String field) {
		return after(field, '=');
	}

	/**
	 * If matchText throws, m_match keeps the previous token.
	 */
	public Token match(int tok) throws ParseException {
		m_match = new Token(matchText(tok), tok);
		return m_match;
	}

	public Token getMatch() {
		return m_match;
	}
}
