/*
 * Holds the Content-Length value as an int and encodes it as decimal text after the name that
 * HTTPHeader keeps.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.ContentLengthHeader;

/**
 * Content-Length: the body size in bytes, 0 unless set.
 */
public class ContentLengthHeaderImpl extends HTTPHeader implements ContentLengthHeader {
	public static final String NAME = "Content-Length";
	private int m_contentLength;

	public ContentLengthHeaderImpl() {
		super(NAME);
	}

	@Override
	public int getContentLength() {
		return m_contentLength;
	}

	@Override
	public void setContentLength(int contentLength) throws IllegalArgumentException {
		// A negative length is rejected and the old value stays. HeaderFactoryImpl turns this
		// rejection into a ParseException.
		if (contentLength < 0)
			throw new IllegalArgumentException("ContentLengthHeaderImpl: negative length " + contentLength);
		m_contentLength = contentLength;
	}

	@Override
	public String encodeBody() {
		return Integer.toString(m_contentLength);
	}
}
