package com.normetro.http.header;

import java.text.ParseException;

/**
 * Creates HTTP headers. createHeader gives the typed header for Content-Length and Content-Type
 * and an extension header for any other name.
 */
public interface HeaderFactory {
	Header createHeader(String name, String value) throws ParseException;

	Header createAcceptHeader(String type, String subType);

	Header createConnectionHeader(String value);

	ContentTypeHeader createContentTypeHeader(String type, String subType);
}
