/*
 * Builds a body tree from a content string and its MIME type. application/sdp goes to
 * SDPMessage.parse. A multipart type with a boundary is cut into parts at each delimiter; each
 * part's header block is read into entity headers, and its body is parsed again by type,
 * recursively. Any other type keeps the text. encode reverses this: single bodies return their
 * text, and multipart bodies are rebuilt from their parts, headers and boundary.
 */
package com.normetro.mimemessage;

import com.normetro.mimemessage.entityheaders.ContentTypeEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;
import com.normetro.mimemessage.entityheadersparser.EntityHeaderParser;
import com.normetro.mimemessage.util.QuotedObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * A message body of a given MIME type. application/sdp gives an {@link SDPMessage}; a multipart
 * type with a boundary is split into parts, each with its entity headers; any other type keeps the
 * text as it is.
 */
public class MIMEMessage {
	protected String m_type;
	protected String m_subType;
	protected String m_content;
	/**
	 * Set only by parseParts; encode treats null as a single-part body.
	 */
	private String m_boundary;
	private final List<EntityHeader> m_entityHeaders = new ArrayList<EntityHeader>();
	private final List<MIMEMessage> m_parts = new ArrayList<MIMEMessage>();

	protected MIMEMessage(String type, String subType) {
		m_type = type;
		m_subType = subType;
	}

	public static MIMEMessage parseMessage(String content, String type, String subType, String boundary)
			throws ParseException {
		// The SDP check comes first, so an application/sdp body never keeps its raw text; it comes
		// back as an SDPMessage.
		if ("application".equalsIgnoreCase(type) && "sdp".equalsIgnoreCase(subType))
			return SDPMessage.parse(content);
		MIMEMessage message = new MIMEMessage(type, subType);
		// A multipart type without a boundary is kept as plain text, as is a boundary given for a
		// non-multipart type.
		if (boundary != null && "multipart".equalsIgnoreCase(type))
			message.parseParts(content, boundary);
		else
			message.m_content = content;
		return message;
	}

	private void parseParts(String content, String boundary) throws ParseException {
		m_boundary = boundary;
		String delimiter = "--" + boundary;
		// Any preamble before the first delimiter is skipped and is not kept for encode.
		int start = content.indexOf(delimiter);
		while (start >= 0) {
			start += delimiter.length();
			// After "--b", a further "--" marks the closing delimiter "--b--" and ends parsing.
			if (content.startsWith("--", start))
				return; // closing delimiter
			// Each part must end where a CRLF and the next delimiter begin; a part with no
			// following delimiter fails.
			int next = content.indexOf("\r\n" + delimiter, start);
			if (next < 0)
				throw new ParseException("MIMEMessage: part without closing boundary", start);
			// The part starts after the line break that ends the delimiter line. For
			// "--b\r\nContent-Type: text/plain\r\n\r\nhi\r\n--b--" the part is "Content-Type:
			// text/plain\r\n\r\nhi".
			m_parts.add(parsePart(content.substring(content.indexOf('\n', start) + 1, next)));
			// Skips only the CRLF, so the next pass finds the delimiter at start.
			start = next + 2;
		}
	}

	private static MIMEMessage parsePart(String part) throws ParseException {
		// The first blank line splits headers from body; without one the whole part is taken as
		// headers and the body is empty.
		int end = part.indexOf("\r\n\r\n");
		String head = end < 0 ? part : part.substring(0, end);
		String body = end < 0 ? "" : part.substring(end + 4);
		List<EntityHeader> headers = new ArrayList<EntityHeader>();
		// A part without Content-Type is parsed as text/plain with no boundary.
		String type = "text", subType = "plain", boundary = null;
		for (String line : head.split("\r\n")) {
			if (line.trim().length() == 0)
				continue;
			EntityHeader header = EntityHeaderParser.parseEntityHeader(line + "\r\n");
			headers.add(header);
			if (header instanceof ContentTypeEntityHeader) {
				ContentTypeEntityHeader ct = (ContentTypeEntityHeader) header;
				type = ct.getContentType();
				subType = ct.getContentSubType();
				// The boundary may arrive quoted or bare; both are reduced to the plain string so
				// a nested multipart part can be split in turn.
				Object b = ct.getParameters().getValue("boundary");
				boundary = b instanceof QuotedObject ? ((QuotedObject) b).getAsString() : (String) b;
			}
		}
		// Headers are attached after parsing, so the returned object, an SDPMessage included,
		// carries them for encode.
		MIMEMessage message = parseMessage(body, type, subType, boundary);
		message.m_entityHeaders.addAll(headers);
		return message;
	}

	public String getContentType() {
		return m_type;
	}

	public String getContentSubType() {
		return m_subType;
	}

	/** The text of a single-part body. */
	public String getContent() {
		return m_content;
	}

	/** The entity headers this body had as a part of a multipart message. */
	public List<EntityHeader> getEntityHeaders() {
		return m_entityHeaders;
	}

	public List<MIMEMessage> getParts() {
		return m_parts;
	}

	public String encode() {
		// A single-part body with no content encodes as an empty string.
		if (m_boundary == null)
			return m_content == null ? "" : m_content;
		StringBuilder sb = new StringBuilder();
		for (MIMEMessage part : m_parts) {
			sb.append("--").append(m_boundary).append("\r\n");
			for (EntityHeader h : part.m_entityHeaders)
				sb.append(h.encode());
			// Each part's headers already end in CRLF; the extra CRLF adds the blank line before
			// the body, and the trailing CRLF precedes the next delimiter.
			sb.append("\r\n").append(part.encode()).append("\r\n");
		}
		// The closing "--b--" line is always written, even when there are no parts.
		return sb.append("--").append(m_boundary).append("--\r\n").toString();
	}

	@Override
	public String toString() {
		return encode();
	}
}
