package com.normetro.rtsp.header;

import com.normetro.http.header.Header;

import java.text.ParseException;
import java.util.List;
import java.util.Locale;

/**
 * Creates RTSP headers.
 */
public interface HeaderFactory {
	/** The typed header for CSeq, Session, Transport, Content-Length and Content-Type, else an extension header. */
	Header createHeader(String name, String value) throws ParseException;

	Header createCSeqHeader(int sequence);

	Header createAcceptHeader(String type, String subType);

	Header createAcceptLanguageHeader(Locale locale);

	Header createUserAgentHeader(List<String> products);

	/** Basic credentials "user:password"; missing ones are sent empty. */
	Header createAuthorizationHeader(String user, String password);

	/** timeout -1 leaves it out. */
	SessionHeader createSessionHeader(String sessionId, int timeout);

	/** null strings and -1 ports are left out. */
	TransportHeader createTransportHeader(String protocol, String profile, String lowerTransport, String cast,
			int clientPortLow, int clientPortHigh, int serverPortLow, int serverPortHigh);
}
