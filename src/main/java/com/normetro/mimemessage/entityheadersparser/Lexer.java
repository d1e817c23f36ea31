/*
 * Extends LexerCore with the entity header names as keywords, each with its own code. Parsers pass
 * those codes to headerName. match wraps the matched text in a Token and remembers it for
 * getMatch.
 */
package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.util.LexerCore;

import java.text.ParseException;

/**
 * Lexer of one MIME entity header "Name: value". Header names are keywords; see
 * {@link LexerCore}.
 */
public class Lexer extends LexerCore {
	private Token m_match;

	/**
	 * Registers codes 2051 to 2057, one for each header name; the parsers use these same numbers.
	 */
	public Lexer(String lexerName, String buffer) {
		super(lexerName, buffer);
		addKeyword("Content-Language", 2051);
		addKeyword("Content-Description", 2052);
		addKeyword("Content-Disposition", 2053);
		addKeyword("Content-Type", 2054);
		addKeyword("Content-Length", 2055);
		addKeyword("Content-ID", 2056);
		addKeyword("Content-Transfer-Encoding", 2057);
	}

	/**
	 * Static helpers for splitting a raw "Name: value" line at its colon without creating a lexer.
	 */
	public static String getHeaderName(String header) {
		return before(header, ':');
	}

	public static String getHeaderValue(String header) {
		return after(header, ':');
	}

	/**
	 * Stores the new token before returning it, so getMatch returns the latest one.
	 */
	public Token match(int tok) throws ParseException {
		m_match = new Token(matchText(tok), tok);
		return m_match;
	}

	/**
	 * Null until match has been called.
	 */
	public Token getMatch() {
		return m_match;
	}
}
