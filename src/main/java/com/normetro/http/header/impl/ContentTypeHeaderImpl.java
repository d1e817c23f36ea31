/*
 * Stores the media type and subtype as separate fields and the parameters through
 * ParametersHeaderImpl, and rebuilds the header body from them on each encode.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.ContentTypeHeader;

/**
 * Content-Type: "type/subType" followed by parameters, e.g. "text/plain;charset=utf-8".
 */
public class ContentTypeHeaderImpl extends ParametersHeaderImpl implements ContentTypeHeader {
	public static final String NAME = "Content-Type";
	private String m_type;
	private String m_subType;

	public ContentTypeHeaderImpl() {
		super(NAME);
	}

	public ContentTypeHeaderImpl(String type, String subType) {
		super(NAME);
		m_type = type;
		m_subType = subType;
	}

	@Override
	public String getContentType() {
		return m_type;
	}

	@Override
	public String getContentSubType() {
		return m_subType;
	}

	public void setContentType(String type) {
		m_type = type;
	}

	public void setContentSubType(String subType) {
		m_subType = subType;
	}

	@Override
	public String getCharset() {
		// Charset is not a field of its own; it is read from the parameters under the name
		// charset.
		return getParameterAsString("charset");
	}

	@Override
	public String encodeBody() {
		String body = m_type + "/" + m_subType;
		// The ';' and parameters are appended only when parameters exist, so a header without them
		// encodes as just type/subType. An unset type or subtype encodes as the text null.
		if (hasParameters())
			body += ";" + m_parameters.encode();
		return body;
	}
}
