package com.normetro.rtsp.address;

import java.text.ParseException;

/**
 * An rtsp:// request URI, kept as written.
 */
public class URIImpl extends com.normetro.http.address.URIImpl {
	public URIImpl(String rawURI) throws ParseException {
		super(rawURI);
		if (rawURI == null)
			throw new ParseException("URIImpl: null URI", 0);
	}
}
