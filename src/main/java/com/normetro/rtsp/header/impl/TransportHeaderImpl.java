/*
 * Represents one Transport header. parse splits the spec at the first ';' into protocol, profile
 * and lower transport, and hands the rest to the HTTP parameter parser. encodeBody rebuilds the
 * same shape from those fields and the stored parameters.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.http.header.impl.HeaderFactoryImpl;
import com.normetro.http.header.impl.ParametersHeaderImpl;
import com.normetro.rtsp.header.TransportHeader;

/**
 * Transport: "protocol/profile[/lowerTransport]" then parameters, e.g.
 * "RTP/AVP/TCP;unicast;interleaved=0-1" or "RTP/AVP;unicast;client_port=9000-9001".
 */
public class TransportHeaderImpl extends ParametersHeaderImpl implements TransportHeader {
	public static final String NAME = "Transport";
	private String m_protocol;
	private String m_profile;
	private String m_lowerTransport;

	public TransportHeaderImpl(String protocol, String profile, String lowerTransport) {
		super(NAME);
		m_protocol = protocol;
		m_profile = profile;
		m_lowerTransport = lowerTransport;
	}

	/** Parses the first transport of the value. */
	public static TransportHeaderImpl parse(String value) {
		// Only the first comma-separated alternative is kept, so
		// "RTP/AVP;unicast,RTP/AVP/TCP;interleaved=0-1" parses as the UDP transport.
		int comma = value.indexOf(',');
		if (comma >= 0)
			value = value.substring(0, comma);
		int semi = value.indexOf(';');
		// Missing parts stay null: "RTP/AVP" gives protocol RTP, profile AVP and no lower
		// transport.
		String[] spec = (semi < 0 ? value : value.substring(0, semi)).trim().split("/");
		TransportHeaderImpl h = new TransportHeaderImpl(spec[0], spec.length > 1 ? spec[1] : null,
				spec.length > 2 ? spec[2] : null);
		if (semi >= 0)
			HeaderFactoryImpl.parseParameters(h, value.substring(semi + 1));
		return h;
	}

	@Override
	public String getProtocol() {
		return m_protocol;
	}

	@Override
	public String getProfile() {
		return m_profile;
	}

	@Override
	public String getLowerTransport() {
		return m_lowerTransport;
	}

	/** The two ports of a "low-high" parameter, or null when it is missing or malformed. */
	public int[] getPortRange(String name) {
		String value = getParameterAsString(name);
		if (value == null)
			return null;
		String[] parts = value.split("-");
		try {
			int low = Integer.parseInt(parts[0].trim());
			// A single port stands for the pair starting there: "9000" gives {9000, 9001}, while
			// "9000-9002" gives {9000, 9002}.
			return new int[] { low, parts.length > 1 ? Integer.parseInt(parts[1].trim()) : low + 1 };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public String encodeBody() {
		// A null protocol makes the StringBuilder constructor throw a NullPointerException.
		StringBuilder sb = new StringBuilder(m_protocol);
		if (m_profile != null)
			sb.append('/').append(m_profile);
		if (m_lowerTransport != null)
			sb.append('/').append(m_lowerTransport);
		if (hasParameters())
			sb.append(';').append(m_parameters.encode());
		return sb.toString();
	}
}
