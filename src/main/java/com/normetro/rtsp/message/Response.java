/*
 * Models an RTSP response as a status line followed by the inherited headers and body; encode
 * writes the status line ahead of them, and new responses start at RTSP/1.0.
 */
package com.normetro.rtsp.message;

import com.normetro.http.header.impl.StatusLine;
import com.normetro.http.message.MessageFactory;

import java.text.ParseException;

/**
 * An RTSP response, "RTSP/1.0 code reason".
 */
public class Response extends Message {
	private final StatusLine m_statusLine = new StatusLine();

	public Response() {
		m_statusLine.setHTTPVersion(RTSP_VERSION);
	}

	/** A response with the standard reason phrase of the code. */
	public Response(int statusCode) {
		// Calling the no-argument constructor sets the RTSP version before the code and reason are
		// filled in.
		this();
		setStatusCode(statusCode);
		// The reason comes from MessageFactory for the given code, so a caller that sets only a
		// code still gets a complete status line; setReasonPhrase can replace it afterwards.
		setReasonPhrase(MessageFactory.reasonPhrase(statusCode));
	}

	public int getStatusCode() {
		return m_statusLine.getStatusCode();
	}

	public void setStatusCode(int statusCode) {
		m_statusLine.setStatusCode(statusCode);
	}

	public String getReasonPhrase() {
		return m_statusLine.getReasonPhrase();
	}

	public void setReasonPhrase(String reason) {
		m_statusLine.setReasonPhrase(reason);
	}

	@Override
	public String getHTTPVersion() {
		return m_statusLine.getHTTPVersion();
	}

	@Override
	public void setHTTPVersion(String version) throws ParseException {
		// Null is rejected so the status line always has a version to encode.
		if (version == null)
			throw new ParseException("Response.setHTTPVersion: null version", 0);
		m_statusLine.setHTTPVersion(version);
	}

	@Override
	public String encode() {
		return m_statusLine.encode() + super.encode();
	}

	@Override
	public String toString() {
		// trim strips the whitespace around the encoded status line so it prints as a single line.
		return m_statusLine.encode().trim();
	}
}
