package com.normetro.rtsp;

import com.normetro.http.header.Header;
import com.normetro.http.header.ContentLengthHeader;
import com.normetro.http.header.impl.StatusLine;
import com.normetro.http.parser.StatusLineParser;
import com.normetro.rtsp.address.URIImpl;
import com.normetro.rtsp.header.impl.HeaderFactoryImpl;
import com.normetro.rtsp.message.Message;
import com.normetro.rtsp.message.Request;
import com.normetro.rtsp.message.Response;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits received RTSP text into messages. It stops at a '$' that opens an interleaved frame and
 * at an incomplete message (headers or body), so that part can be handed in again with more data;
 * {@link #getCharsConsumed()} tells how far the complete messages reach.
 */
public class MessageParser {
	private static final HeaderFactoryImpl HEADERS = new HeaderFactoryImpl();
	private int m_charsConsumed;

	public MessageParser() {
	}

	public int getCharsConsumed() {
		return m_charsConsumed;
	}

	/**
	 * The complete messages at the start of data, or null when there is none. Throws when a
	 * header block does not start with a request or status line.
	 */
	public List<Message> parseStream(String data) throws ParseException {
		m_charsConsumed = 0;
		List<Message> messages = new ArrayList<Message>();
		int pos = 0;
		while (true) {
			int start = pos;
			while (start < data.length() && " \t\r\n".indexOf(data.charAt(start)) >= 0)
				start++;
			if (start >= data.length() || data.charAt(start) == '$') {
				m_charsConsumed = start; // blank lines before a frame or the end are used up
				break;
			}
			int end = data.indexOf("\r\n\r\n", start);
			if (end < 0)
				break;
			Message message = parseHeaders(data.substring(start, end + 2));
			int next = end + 4;
			ContentLengthHeader length = message.getContentLength();
			if (length != null && length.getContentLength() > 0) {
				int bodyEnd = charsOfBytes(data, next, length.getContentLength());
				if (bodyEnd < 0)
					break;
				message.setMessageContent(data.substring(next, bodyEnd));
				next = bodyEnd;
			}
			messages.add(message);
			pos = next;
			m_charsConsumed = pos;
		}
		return messages.isEmpty() ? null : messages;
	}

	/** Index after the chars holding byteCount UTF-8 bytes from start, or -1 if not all here. */
	private static int charsOfBytes(String data, int start, int byteCount) {
		int i = start;
		int bytes = 0;
		while (bytes < byteCount) {
			if (i >= data.length())
				return -1;
			char c = data.charAt(i++);
			if (c < 0x80)
				bytes += 1;
			else if (c < 0x800)
				bytes += 2;
			else if (Character.isHighSurrogate(c)) {
				bytes += 4;
				i++;
			} else
				bytes += 3;
		}
		return Math.min(i, data.length());
	}

	private Message parseHeaders(String block) throws ParseException {
		List<String> lines = new ArrayList<String>();
		for (String line : block.split("\r\n")) {
			if ((line.startsWith(" ") || line.startsWith("\t")) && !lines.isEmpty())
				lines.set(lines.size() - 1, lines.get(lines.size() - 1) + " " + line.trim());
			else
				lines.add(line);
		}
		String first = lines.get(0).trim();
		Message message;
		if (first.startsWith("RTSP/")) {
			StatusLine status = new StatusLineParser(first).parse();
			Response response = new Response();
			response.setHTTPVersion(status.getHTTPVersion());
			response.setStatusCode(status.getStatusCode());
			response.setReasonPhrase(status.getReasonPhrase());
			message = response;
		} else {
			String[] parts = first.split("[ \t]+");
			if (parts.length != 3 || !parts[2].startsWith("RTSP/"))
				throw new ParseException("MessageParser: not an RTSP message: " + first, 0);
			Request request = new Request();
			request.setMethod(parts[0]);
			request.setRequestURI(new URIImpl(parts[1]));
			request.setHTTPVersion(parts[2]);
			message = request;
		}
		for (int i = 1; i < lines.size(); i++) {
			String line = lines.get(i);
			int colon = line.indexOf(':');
			if (colon <= 0)
				continue;
			try {
				Header header = HEADERS.createHeader(line.substring(0, colon).trim(), line.substring(colon + 1));
				message.addHeader(header);
			} catch (ParseException e) {
				// a malformed header is skipped; the rest of the message still counts
			}
		}
		return message;
	}
}
