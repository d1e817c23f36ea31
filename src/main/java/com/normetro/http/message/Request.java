/*
 * Represents one HTTP request whose request line lives in a separate RequestLine object, while
 * headers and content come from Message. The method, URI and version accessors all read or write
 * that one RequestLine, so replacing it with setRequestLine changes what they all see. encode
 * writes the request line first and then Message's own encoding. clone gives the copy its own
 * RequestLine.
 */
package com.normetro.http.message;

import com.normetro.http.address.URIImpl;
import com.normetro.http.header.impl.RequestLine;

import java.text.ParseException;

/**
 * An HTTP request: request line, headers and content.
 */
public class Request extends Message implements Cloneable {
	/**
	 * Created empty in the constructor and replaced only by setRequestLine or clone; every
	 * accessor below goes through it.
	 */
	private RequestLine m_requestLine;

	public Request() {
		m_requestLine = new RequestLine();
	}

	public RequestLine getRequestLine() {
		return m_requestLine;
	}

	public void setRequestLine(RequestLine requestLine) {
		m_requestLine = requestLine;
	}

	public String getMethod() {
		return m_requestLine.getMethod();
	}

	public void setMethod(String method) {
		m_requestLine.setMethod(method);
	}

	public URIImpl getRequestURI() {
		return m_requestLine.getURI();
	}

	public void setRequestURI(URIImpl uri) {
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
	public Object clone() {
		Request copy = (Request) super.clone();
		// Replacing the field with RequestLine's own clone means that setMethod or setRequestURI
		// on the copy acts on that object and not on the line this request holds.
		copy.m_requestLine = (RequestLine) m_requestLine.clone();
		return copy;
	}

	@Override
	public String encode() {
		// The request line must come before Message's encoding, because that is the order in which
		// the start line and headers appear on the wire.
		return m_requestLine.encode() + super.encode();
	}

	@Override
	public String toString() {
		// Trimmed so only the request line text shows, without any surrounding whitespace or line
		// break its encoding carries.
		return m_requestLine.encode().trim();
	}
}
