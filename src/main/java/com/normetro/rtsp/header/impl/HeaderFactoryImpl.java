/*
 * Builds RTSP headers in two ways: from a name and raw value, choosing a typed class by
 * case-insensitive name, or from typed arguments for the headers a session writes. CSeq, Session
 * and Transport values are parsed by the classes in this package. Content-Length and Content-Type
 * go to the shared HTTP factory. Every other name becomes an extension header that keeps the
 * trimmed value.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.http.header.Header;
import com.normetro.http.util.Base64;
import com.normetro.rtsp.header.HeaderFactory;
import com.normetro.rtsp.header.SessionHeader;
import com.normetro.rtsp.header.TransportHeader;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

/**
 * RTSP header factory of the sessions and the RTSP message parser.
 */
public class HeaderFactoryImpl implements HeaderFactory {
	/**
	 * A single HTTP factory instance shared by all calls, used only for the Content-Length and
	 * Content-Type headers.
	 */
	private static final com.normetro.http.header.impl.HeaderFactoryImpl HTTP_HEADERS = new com.normetro.http.header.impl.HeaderFactoryImpl();

	@Override
	public Header createHeader(String name, String value) throws ParseException {
		if (name == null || value == null)
			throw new ParseException("HeaderFactoryImpl.createHeader: null name or value", 0);
		// Values are trimmed before parsing, so " 42 " gives CSeq 42 and extension headers keep no
		// surrounding spaces.
		value = value.trim();
		if (name.equalsIgnoreCase(CSeqHeaderImpl.NAME)) {
			try {
				return new CSeqHeaderImpl(Integer.parseInt(value));
			} catch (NumberFormatException e) {
				// A CSeq that is not a number, or is outside the int range, becomes a
				// ParseException, so callers handle every bad header through one exception type.
				throw new ParseException("HeaderFactoryImpl: bad CSeq: " + value, 0);
			}
		}
		if (name.equalsIgnoreCase(SessionHeaderImpl.NAME))
			return SessionHeaderImpl.parse(value);
		if (name.equalsIgnoreCase(TransportHeaderImpl.NAME))
			return TransportHeaderImpl.parse(value);
		if (name.equalsIgnoreCase("Content-Length") || name.equalsIgnoreCase("Content-Type"))
			return HTTP_HEADERS.createHeader(name, value);
		return new ExtensionHeaderImpl(name, value);
	}

	@Override
	public Header createCSeqHeader(int sequence) {
		return new CSeqHeaderImpl(sequence);
	}

	@Override
	public Header createAcceptHeader(String type, String subType) {
		return new ExtensionHeaderImpl("Accept", type + "/" + subType);
	}

	@Override
	public Header createAcceptLanguageHeader(Locale locale) {
		return new ExtensionHeaderImpl("Accept-Language", locale.getLanguage());
	}

	@Override
	public Header createUserAgentHeader(List<String> products) {
		return new ExtensionHeaderImpl("User-Agent", String.join(" ", products));
	}

	@Override
	public Header createAuthorizationHeader(String user, String password) {
		// A null user or password becomes an empty string, so (null, "pw") encodes ":pw" before
		// Base64.
		String credentials = (user == null ? "" : user) + ":" + (password == null ? "" : password);
		return new ExtensionHeaderImpl("Authorization",
				"Basic " + Base64.encodeBytes(credentials.getBytes(StandardCharsets.UTF_8)));
	}

	@Override
	public SessionHeader createSessionHeader(String sessionId, int timeout) {
		return new SessionHeaderImpl(sessionId, timeout);
	}

	@Override
	public TransportHeader createTransportHeader(String protocol, String profile, String lowerTransport, String cast,
			int clientPortLow, int clientPortHigh, int serverPortLow, int serverPortHigh) {
		TransportHeaderImpl h = new TransportHeaderImpl(protocol, profile, lowerTransport);
		// The cast word, such as "unicast", is stored as a parameter with no value.
		if (cast != null)
			h.setParameter(cast, (Object) null);
		// The pair is written as "low-high", so 9000 and 9001 give client_port=9000-9001; the high
		// port is used as passed and is never derived from the low one.
		if (clientPortLow >= 0)
			h.setParameter("client_port", (Object) (clientPortLow + "-" + clientPortHigh));
		if (serverPortLow >= 0)
			h.setParameter("server_port", (Object) (serverPortLow + "-" + serverPortHigh));
		return h;
	}
}
