/*
 * Represents one HTTP response whose status line (version, code and reason phrase) is held in a
 * StatusLine, with headers and content from Message. The code, reason and version accessors
 * delegate to that StatusLine. encode puts the status line before Message's encoding. clone builds
 * a fresh StatusLine for the copy.
 */
package com.normetro.http.message;

import com.normetro.http.header.impl.StatusLine;

import java.text.ParseException;

/**
 * An HTTP response: status line, headers and content.
 */
public class Response extends Message implements Cloneable {
	/**
	 * Starts as an empty StatusLine; setStatusLine can replace it, and clone copies its three
	 * values into a new object.
	 */
	private StatusLine m_statusLine;

	public Response() {
		m_statusLine = new StatusLine();
	}

	public StatusLine getStatusLine() {
		return m_statusLine;
	}

	public void setStatusLine(StatusLine statusLine) {
		m_statusLine = statusLine;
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
		if (version == null)
			throw new ParseException("Response.setHTTPVersion: null version", 0);
		m_statusLine.setHTTPVersion(version);
	}

	@Override
	public String encode() {
		// The status line comes first, then Message's encoding, matching the order of a response
		// on the wire.
		return m_statusLine.encode() + super.encode();
	}

	@Override
	public String toString() {
		return m_statusLine.encode().trim();
	}

	@Override
	public Response clone() {
		try {
			Response retval = (Response) super.clone();
			// If the status line was set to null, the copy keeps null too.
			if (m_statusLine != null) {
				// Built field by field rather than cloned, so the copy carries only version, code
				// and reason phrase and never shares the StatusLine object.
				StatusLine statusLine = new StatusLine();
				statusLine.setHTTPVersion(m_statusLine.getHTTPVersion());
				statusLine.setStatusCode(m_statusLine.getStatusCode());
				statusLine.setReasonPhrase(m_statusLine.getReasonPhrase());
				retval.m_statusLine = statusLine;
			}
			return retval;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
