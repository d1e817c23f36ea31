package com.normetro.mimemessage.util;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Character scanner shared by the SDP field lexer and the MIME entity-header lexer. Token types
 * below 2048 are literal characters, {@link #ID} is a token of letters, digits and
 * "-.!%*_+`'~", and the types in between are keywords registered by the lexer, matched without
 * regard to case.
 */
public abstract class LexerCore {
	public static final int START = 2048;
	public static final int ID = 4095;

	protected final String m_buffer;
	protected int m_ptr;
	private final HashMap<Integer, String> m_keywords = new HashMap<Integer, String>();

	protected LexerCore(String lexerName, String buffer) {
		m_buffer = buffer == null ? "" : buffer;
	}

	protected void addKeyword(String word, int type) {
		m_keywords.put(type, word);
	}

	protected static boolean isIdChar(char c) {
		return Character.isLetterOrDigit(c) || "-.!%*_+`'~".indexOf(c) >= 0;
	}

	/** Text before the separator, trimmed, or null when there is none. */
	protected static String before(String text, char separator) {
		int i = text == null ? -1 : text.indexOf(separator);
		return i < 0 ? null : text.substring(0, i).trim();
	}

	/** Text after the separator, trimmed, or null when there is none. */
	protected static String after(String text, char separator) {
		int i = text == null ? -1 : text.indexOf(separator);
		return i < 0 ? null : text.substring(i + 1).trim();
	}

	/** Matches a literal character, an ID or a keyword and returns the text matched. */
	protected String matchText(int tok) throws ParseException {
		if (tok < START) {
			if (lookAhead(0) != (char) tok)
				throw new ParseException("Lexer: expected '" + (char) tok + "' in: " + m_buffer, m_ptr);
			consume(1);
			return String.valueOf((char) tok);
		}
		if (tok == ID) {
			int start = m_ptr;
			while (m_ptr < m_buffer.length() && isIdChar(m_buffer.charAt(m_ptr)))
				m_ptr++;
			if (start == m_ptr)
				throw new ParseException("Lexer: ID expected in: " + m_buffer, m_ptr);
			return m_buffer.substring(start, m_ptr);
		}
		String word = m_keywords.get(tok);
		if (word == null)
			throw new ParseException("Lexer: unknown token type " + tok, m_ptr);
		int end = m_ptr + word.length();
		if (end > m_buffer.length()
				|| !m_buffer.substring(m_ptr, end).toLowerCase(Locale.ROOT).equals(word.toLowerCase(Locale.ROOT))
				|| (end < m_buffer.length() && isIdChar(m_buffer.charAt(end))))
			throw new ParseException("Lexer: expected " + word + " in: " + m_buffer, m_ptr);
		String text = m_buffer.substring(m_ptr, end);
		m_ptr = end;
		return text;
	}

	public void SPorHT() {
		while (lookAhead(0) == ' ' || lookAhead(0) == '\t')
			m_ptr++;
	}

	/** The character k places ahead, or '\0' past the end. */
	public char lookAhead(int k) {
		int i = m_ptr + k;
		return i < m_buffer.length() ? m_buffer.charAt(i) : '\0';
	}

	public void consume(int k) {
		m_ptr = Math.min(m_ptr + k, m_buffer.length());
	}

	public String number() throws ParseException {
		int start = m_ptr;
		while (m_ptr < m_buffer.length() && Character.isDigit(m_buffer.charAt(m_ptr)))
			m_ptr++;
		if (start == m_ptr)
			throw new ParseException("Lexer: number expected in: " + m_buffer, m_ptr);
		return m_buffer.substring(start, m_ptr);
	}

	/** Text up to the delimiter, which is left unread; the rest of the input when it is missing. */
	public String getNextToken(char delim) {
		int i = m_buffer.indexOf(delim, m_ptr);
		if (i < 0)
			i = m_buffer.length();
		String text = m_buffer.substring(m_ptr, i);
		m_ptr = i;
		return text;
	}

	/** Text up to the delimiter, which is consumed; the rest of the input when it is missing. */
	public String getString(char delim) {
		String text = getNextToken(delim);
		consume(1);
		return text;
	}

	/** The text between double quotes, backslash escapes resolved. */
	public String quotedString() throws ParseException {
		if (lookAhead(0) != '"')
			throw new ParseException("Lexer: quoted string expected in: " + m_buffer, m_ptr);
		consume(1);
		StringBuilder sb = new StringBuilder();
		while (m_ptr < m_buffer.length()) {
			char c = m_buffer.charAt(m_ptr++);
			if (c == '"')
				return sb.toString();
			if (c == '\\' && m_ptr < m_buffer.length())
				c = m_buffer.charAt(m_ptr++);
			sb.append(c);
		}
		throw new ParseException("Lexer: unterminated quoted string in: " + m_buffer, m_ptr);
	}

	/** The rest of the line, its line break included. */
	public String getLine() {
		int i = m_buffer.indexOf('\n', m_ptr);
		i = i < 0 ? m_buffer.length() : i + 1;
		String text = m_buffer.substring(m_ptr, i);
		m_ptr = i;
		return text;
	}

	/** Skips spaces and tabs and one optional line break. */
	public void trailingWS() {
		SPorHT();
		if (lookAhead(0) == '\r')
			consume(1);
		if (lookAhead(0) == '\n')
			consume(1);
	}
}
