/*
 * Turns a header name and raw value into a header object. Content-Length and Content-Type are
 * parsed into typed headers, and any other name becomes an ExtensionHeaderImpl. Names match
 * case-insensitively, and values are trimmed before any parsing. parseParameters handles the
 * ';'-separated tail of Content-Type.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.ContentTypeHeader;
import com.normetro.http.header.Header;
import com.normetro.http.header.HeaderFactory;
import com.normetro.http.util.QuotedObject;

import java.text.ParseException;

/**
 * Header factory loaded by name from HttpFactory.
 */
public class HeaderFactoryImpl implements HeaderFactory {
	public HeaderFactoryImpl() {
	}

	@Override
	public Header createHeader(String name, String value) throws ParseException {
		if (name == null || value == null)
			throw new ParseException("HeaderFactoryImpl.createHeader: null name or value", 0);
		value = value.trim();
		if (name.equalsIgnoreCase(ContentLengthHeaderImpl.NAME)) {
			ContentLengthHeaderImpl h = new ContentLengthHeaderImpl();
			try {
				// NumberFormatException from parseInt is an IllegalArgumentException, so both abc
				// and -1 end in the same ParseException.
				h.setContentLength(Integer.parseInt(value));
			} catch (IllegalArgumentException e) {
				throw new ParseException("HeaderFactoryImpl: bad Content-Length: " + value, 0);
			}
			return h;
		}
		if (name.equalsIgnoreCase(ContentTypeHeaderImpl.NAME)) {
			// Only the text before the first ';' is the media type. For text/plain; charset=utf-8
			// the type is text, the subtype is plain, and charset=utf-8 goes to parseParameters. A
			// value without '/' is rejected.
			int semi = value.indexOf(';');
			String type = semi < 0 ? value : value.substring(0, semi);
			int slash = type.indexOf('/');
			if (slash < 0)
				throw new ParseException("HeaderFactoryImpl: bad Content-Type: " + value, 0);
			ContentTypeHeaderImpl h = new ContentTypeHeaderImpl(type.substring(0, slash).trim(),
					type.substring(slash + 1).trim());
			if (semi >= 0)
				parseParameters(h, value.substring(semi + 1));
			return h;
		}
		ExtensionHeaderImpl h = new ExtensionHeaderImpl(name);
		h.setValue(value);
		return h;
	}

	/**
	 * Adds the ";"-separated "name=value" (or bare "name") parameters of text to the header; a
	 * quoted value is kept as a QuotedObject.
	 */
	public static void parseParameters(ParametersHeaderImpl header, String text) {
		// Empty pieces from doubled or trailing ';' are skipped, and a bare name is stored with a
		// null value. A value wrapped in double quotes is stored without them as a QuotedObject. A
		// single quote character is shorter than two characters and stays a plain value.
		for (String param : text.split(";")) {
			param = param.trim();
			if (param.length() == 0)
				continue;
			int eq = param.indexOf('=');
			if (eq < 0) {
				header.setParameter(param, (Object) null);
				continue;
			}
			String value = param.substring(eq + 1).trim();
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
				header.setQuotedParameter(param.substring(0, eq).trim(),
						new QuotedObject(value.substring(1, value.length() - 1)));
			else
				header.setParameter(param.substring(0, eq).trim(), (Object) value);
		}
	}

	@Override
	public Header createAcceptHeader(String type, String subType) {
		// Sets m_value directly, without setValue's trim or null check, so the body is exactly
		// type/subType.
		ExtensionHeaderImpl h = new ExtensionHeaderImpl("Accept");
		h.m_value = type + "/" + subType;
		return h;
	}

	@Override
	public Header createConnectionHeader(String value) {
		// Stores the value as given, so it is not trimmed and may be null, which then encodes as
		// an empty body.
		ExtensionHeaderImpl h = new ExtensionHeaderImpl("Connection");
		h.m_value = value;
		return h;
	}

	@Override
	public ContentTypeHeader createContentTypeHeader(String type, String subType) {
		return new ContentTypeHeaderImpl(type, subType);
	}
}
