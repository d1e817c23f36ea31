/*
 * Models an RTSP request as a request line followed by the inherited headers and body; encode
 * always writes the line before the base message's text.
 */
package com.normetro.rtsp.message;

import com.normetro.http.header.impl.RequestLine;
import com.normetro.rtsp.address.URIImpl;

import java.text.ParseException;

/**
 * An RTSP request, "METHOD uri RTSP/1.0".
 */
public class Request extends Message {
	private final RequestLine m_requestLine = new RequestLine();
	private URIImpl m_uri;

	public Request() {
		// The version starts as RTSP/1.0, so a request only needs a method and a URI before it is
		// encoded.
		m_requestLine.setHTTPVersion(RTSP_VERSION);
	}

	public String getMethod() {
		return m_requestLine.getMethod();
	}

	public void setMethod(String method) {
		m_requestLine.setMethod(method);
	}

	public URIImpl getRequestURI() {
		return m_uri;
	}

	public void setRequestURI(URIImpl uri) {
		// The URI is kept twice: as the typed RTSP URI returned by getRequestURI, and inside the
		// request line for encoding.
		m_uri = uri;
		m_requestLine.setURI(uri);
	}

	@Override
	public String getHTTPVersion() {
		return m_requestLine.getHTTPVersion();
	}

	@Override
	public void setHTTPVersion(String version) throws ParseException {
		if (version == null)
			throw new ParseException("Request.setHTTPVersion: null version", 0);
		m_requestLine.setHTTPVersion(version);
	}

	@Override
	public String encode() {
		return m_requestLine.encode() + super.encode();
	}

	@Override
	public String toString() {
		// trim strips the whitespace around the encoded line so it prints as a single line.
		return m_requestLine.encode().trim();
	}
}
