package com.normetro.http.header;

/**
 * The Content-Type header: type/subtype and parameters such as charset.
 */
public interface ContentTypeHeader extends ParametersHeader {
	String getContentType();

	String getContentSubType();

	String getCharset();
}
