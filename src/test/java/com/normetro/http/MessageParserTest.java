/*
 * The parser cases feed MessageParser text, then check which messages come out and how many chars
 * were consumed. Content-Length counts UTF-8 bytes throughout, so any non-ASCII body moves the
 * split point. The encode cases build a Request and a Response through the factories and compare
 * the exact wire text.
 */
package com.normetro.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.normetro.http.header.ExtensionHeader;
import com.normetro.http.header.HeaderFactory;
import com.normetro.http.header.impl.ExtensionHeaderList;
import com.normetro.http.message.Message;
import com.normetro.http.message.Request;
import com.normetro.http.message.Response;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * HTTP: the tunnel's HTTP messages split from a stream, built and encoded back.
 */
public class MessageParserTest {
	@Test
	public void splitsStreamAndKeepsIncompleteBody() throws Exception {
		String get = "GET /live/cam1 HTTP/1.0\r\nx-sessioncookie: 1700000000abc\r\n"
				+ "Accept: application/x-rtsp-tunnelled\r\n\r\n";
		// é takes two UTF-8 bytes, so this body is 6 bytes long and the POST head declares
		// Content-Length 6.
		String body = "clé=1";
		String post = "POST /live/cam1 HTTP/1.0\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
				+ body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n";
		MessageParser parser = new MessageParser();

		// The stream holds a leading blank line, the whole GET, the POST head and only clé, which
		// is 4 of the 6 body bytes, so just the GET comes back.
		List<Message> messages = parser.parseStream("\r\n" + get + post + "clé", false);
		assertEquals(1, messages.size());
		// 2 for the leading CRLF plus the GET; the unfinished POST stays unconsumed for a later
		// call.
		assertEquals(2 + get.length(), parser.getCharsConsumed());
		Request request = (Request) messages.get(0);
		assertEquals("GET", request.getMethod());
		assertEquals("HTTP/1.0", request.getHTTPVersion());
		assertEquals("1700000000abc",
				((ExtensionHeader) ((ExtensionHeaderList) request.getHeader("x-sessioncookie")).getFirst()).getValue());

		// With all 6 bytes present, parse returns the POST with its whole body, and the trailing
		// GET is not part of it.
		Message complete = parser.parse(post + body + "GET");
		assertEquals(body, complete.getContent());
		assertEquals("utf-8", ((com.normetro.http.header.ContentTypeHeader) complete.getHeader("Content-Type")).getCharset());
		// A status line with no closing blank line is not a message yet, so the result is null
		// rather than an empty list.
		assertNull(parser.parseStream("HTTP/1.0 200 OK\r\n", true));

		// A character outside the BMP is 4 bytes, so the next message starts right after it
		String emoji = "\uD83D\uDE00";
		// The emoji is two Java chars, but Content-Length 4 counts its bytes.
		List<Message> pair = new MessageParser().parseStream("POST /a HTTP/1.0\r\nContent-Length: 4\r\n\r\n" + emoji + get, false);
		assertEquals(2, pair.size());
		assertEquals(emoji, pair.get(0).getContent());
	}

	@Test
	public void tunnelMessagesEncode() throws Exception {
		HeaderFactory headers = HttpFactory.getInstance().createHeaderFactory();
		Request post = new Request();
		post.setMethod("POST");
		post.setRequestURI(new com.normetro.http.address.URIImpl("/live/cam1"));
		post.setHTTPVersion("HTTP/1.0");
		post.addHeader(headers.createHeader("x-sessioncookie", "c1"));
		post.addHeader(headers.createHeader("Content-Type", "application/x-rtsp-tunnelled"));
		post.addHeader(headers.createHeader("Content-Length", "32767"));
		// Headers encode in the order they were added, each line ends in CRLF, and the given
		// Content-Length is written as set even though there is no content.
		assertEquals("POST /live/cam1 HTTP/1.0\r\nx-sessioncookie: c1\r\nContent-Type: application/x-rtsp-tunnelled\r\n"
				+ "Content-Length: 32767\r\n\r\n", post.encode());

		// The response line takes HTTP/1.0, the request's version, and with no content encode adds
		// Content-Length: 0.
		Response ok = HttpFactory.getInstance().createMessageFactory().createResponse(200, post);
		ok.addHeader(headers.createConnectionHeader("close"));
		ok.addHeader(headers.createContentTypeHeader("application", "x-rtsp-tunneled"));
		assertEquals("HTTP/1.0 200 OK\r\nConnection: close\r\nContent-Type: application/x-rtsp-tunneled\r\n"
				+ "Content-Length: 0\r\n\r\n", ok.encode());
		Response parsed = (Response) new MessageParser().parse("HTTP/1.1 401 Unauthorized\r\n\r\n");
		assertEquals(401, parsed.getStatusCode());
		assertEquals("Unauthorized", parsed.getReasonPhrase());
	}

	@Test
	public void contentLengthCountsBytes() throws Exception {
		Request request = new Request();
		request.setContent("é", HttpFactory.getInstance().createHeaderFactory().createContentTypeHeader("text", "plain"));
		// The result is 2, not 1, because the one char é is two UTF-8 bytes.
		assertEquals(2, request.getContentLength().getContentLength());

		// a removed length header gives way to a fresh one that counts the next content
		request.addHeader(HttpFactory.getInstance().createHeaderFactory().createHeader("Content-Length", "2"));
		request.removeHeader("Content-Length");
		request.setMessageContent("abc");
		assertEquals(3, request.getContentLength().getContentLength());
	}
}
