/*
 * Common base for headers: it keeps the name, builds the wire line from the name and the
 * subclass's encodeBody, and defines equality on that pair.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.Header;

import java.util.Locale;

/**
 * Base of all headers: a name and a body, encoded as "Name: body\r\n".
 */
public abstract class HTTPHeader implements Header, Cloneable {
	protected String m_headerName;

	public HTTPHeader() {
	}

	public HTTPHeader(String name) {
		m_headerName = name;
	}

	@Override
	public String getName() {
		return m_headerName;
	}

	public void setName(String name) {
		m_headerName = name;
	}

	@Override
	public Object clone() {
		try {
			// Shallow copy via Object.clone. Subclasses that hold lists copy them themselves, as
			// HTTPHeaderList does.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error("HTTPHeader.clone: " + e);
		}
	}

	public String encode() {
		return m_headerName + ": " + encodeBody() + "\r\n";
	}

	public abstract String encodeBody();

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof HTTPHeader))
			return false;
		HTTPHeader that = (HTTPHeader) other;
		// Names compare case-insensitively and bodies compare by text, so content-length: 5 equals
		// Content-Length: 5. A header with a null name equals nothing.
		return m_headerName != null && m_headerName.equalsIgnoreCase(that.m_headerName)
				&& String.valueOf(encodeBody()).equals(String.valueOf(that.encodeBody()));
	}

	@Override
	public int hashCode() {
		// Hashes only the lower-cased name, which keeps it consistent with equals because equal
		// headers share a name apart from case.
		return m_headerName == null ? 0 : m_headerName.toLowerCase(Locale.ROOT).hashCode();
	}

	@Override
	public String toString() {
		return encode();
	}
}
