/*
 * Holds a Session header's id and timeout, either built from arguments or parsed from
 * "id;timeout=n", and writes it back in the same form.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.http.header.impl.HTTPHeader;
import com.normetro.rtsp.header.SessionHeader;

/**
 * Session: "id[;timeout=seconds]".
 */
public class SessionHeaderImpl extends HTTPHeader implements SessionHeader {
	public static final String NAME = "Session";
	public static final int DEFAULT_TIMEOUT = 60;
	private final String m_sessionId;
	private final int m_timeout;
	private final boolean m_timeoutGiven;

	public SessionHeaderImpl(String sessionId, int timeout) {
		super(NAME);
		m_sessionId = sessionId;
		// A negative timeout means none was given: getTimeout then reports 60, but encodeBody
		// leaves the parameter out, so a parsed "abc" re-encodes as "abc" and not
		// "abc;timeout=60".
		m_timeoutGiven = timeout >= 0;
		m_timeout = m_timeoutGiven ? timeout : DEFAULT_TIMEOUT;
	}

	/** Parses "id[;timeout=n]"; other parameters are ignored. */
	public static SessionHeaderImpl parse(String value) {
		String[] parts = value.split(";");
		int timeout = -1;
		for (int i = 1; i < parts.length; i++) {
			String p = parts[i].trim();
			if (p.toLowerCase().startsWith("timeout=")) {
				try {
					// Offset 8 skips "timeout=". The match ignores case, so "Timeout=30" gives 30,
					// while a value that is not a number leaves -1.
					timeout = Integer.parseInt(p.substring(8).trim());
				} catch (NumberFormatException e) {
					// keep the default
				}
			}
		}
		return new SessionHeaderImpl(parts[0].trim(), timeout);
	}

	@Override
	public String getSessionId() {
		return m_sessionId;
	}

	@Override
	public int getTimeout() {
		return m_timeout;
	}

	@Override
	public String encodeBody() {
		// A null id encodes as an empty string.
		String id = m_sessionId == null ? "" : m_sessionId;
		return m_timeoutGiven ? id + ";timeout=" + m_timeout : id;
	}
}
