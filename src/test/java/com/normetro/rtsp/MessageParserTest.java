package com.normetro.rtsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.normetro.mimemessage.SDPMessage;
import com.normetro.rtsp.address.URIImpl;
import com.normetro.rtsp.header.ExtensionHeader;
import com.normetro.rtsp.header.HeaderFactory;
import com.normetro.rtsp.header.SessionHeader;
import com.normetro.rtsp.header.TransportHeader;
import com.normetro.rtsp.header.impl.ExtensionHeaderList;
import com.normetro.rtsp.header.impl.HeaderFactoryImpl;
import com.normetro.rtsp.message.Message;
import com.normetro.rtsp.message.Request;
import com.normetro.rtsp.message.Response;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * RTSP: a received stream split into messages, typed headers, and requests encoded back.
 */
public class MessageParserTest {
	private static final String SDP = "v=0\r\ns=Caméra\r\nt=0 0\r\nm=video 0 RTP/AVP 96\r\na=control:trackID=1\r\n"
			+ "m=audio 0 RTP/AVP 0\r\na=control:trackID=2\r\n";

	/** The text of received bytes, one char per byte, as the bridge hands it over. */
	private static String received(String text) {
		return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void splitsJoinedMessagesAndKeepsPartialOnes() throws Exception {
		String describe = "RTSP/1.0 200 OK\r\nCSeq: 2\r\nContent-Base: rtsp://cam/live/\r\nContent-Type: application/sdp\r\n"
				+ "Content-Length: " + SDP.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + SDP;
		String setup = "RTSP/1.0 200 OK\r\nCSeq: 3\r\nSession: 12AB;timeout=30\r\n"
				+ "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n\r\n";
		String stream = received(describe + setup);
		MessageParser parser = new MessageParser();

		// the body is cut short: only the headers are here
		String cut = stream.substring(0, stream.indexOf("v=0") + 10);
		assertNull(parser.parseStream(cut));
		assertEquals(0, parser.getCharsConsumed());

		List<Message> messages = parser.parseStream(stream + "RTSP/1.0 200 OK\r\nCSeq: 4\r\n");
		assertEquals(2, messages.size());
		assertEquals(stream.length(), parser.getCharsConsumed());

		Response first = (Response) messages.get(0);
		assertEquals(200, first.getStatusCode());
		assertEquals("rtsp://cam/live/",
				((ExtensionHeader) ((ExtensionHeaderList) first.getHeader("content-base")).getFirst()).getValue());
		SDPMessage sdp = (SDPMessage) first.getMIMEContent();
		assertEquals(2, sdp.getMediaDescriptions().size());

		SessionHeader session = (SessionHeader) messages.get(1).getHeader("Session");
		assertEquals("12AB", session.getSessionId());
		assertEquals(30, session.getTimeout());
		TransportHeader transport = (TransportHeader) messages.get(1).getHeader("Transport");
		assertEquals("TCP", transport.getLowerTransport());
		assertEquals("0-1", transport.getParameter("interleaved"));
	}

	@Test
	public void stopsAtInterleavedFrameAndRejectsGarbage() throws Exception {
		String reply = "RTSP/1.0 200 OK\r\nCSeq: 5\r\nSession: 9\r\n\r\n";
		MessageParser parser = new MessageParser();
		List<Message> messages = parser.parseStream(reply + "$\u0000\u0000\u0010RTSP/1.0 200 OK\r\n\r\n");
		assertEquals(1, messages.size());
		assertEquals(reply.length(), parser.getCharsConsumed());
		assertEquals(60, ((SessionHeader) messages.get(0).getHeader("Session")).getTimeout());

		assertNull(parser.parseStream("\r\n$\u0002\u0000\u0004abcd"));
		assertEquals(2, parser.getCharsConsumed());
		try {
			parser.parseStream("HELLO THERE\r\n\r\n");
			fail("garbage parsed");
		} catch (ParseException expected) {
		}
	}

	@Test
	public void requestsParseAndEncode() throws Exception {
		MessageParser parser = new MessageParser();
		Request play = (Request) parser.parseStream("PLAY rtsp://127.0.0.1:5540/cam RTSP/1.0 \r\nCSeq: 4\r\n\r\n").get(0);
		assertEquals("PLAY", play.getMethod());
		assertEquals("rtsp://127.0.0.1:5540/cam", play.getRequestURI().encode());

		HeaderFactory headers = new HeaderFactoryImpl();
		Request setup = new Request();
		setup.setMethod("SETUP");
		setup.setRequestURI(new URIImpl("rtsp://cam/live/trackID=1"));
		setup.addHeader(headers.createCSeqHeader(3));
		TransportHeader transport = headers.createTransportHeader("RTP", "AVP", "TCP", "unicast", -1, -1, -1, -1);
		transport.setParameter("interleaved", "0-1");
		setup.addHeader(transport);
		setup.addHeader(headers.createAuthorizationHeader("admin", "secret"));
		setup.addHeader(headers.createAcceptLanguageHeader(Locale.ENGLISH));
		setup.addHeader(headers.createUserAgentHeader(Arrays.asList("StreamView", "Applet")));
		setup.addHeader(headers.createSessionHeader(null, -1));
		setup.addHeader("Range", "npt=0.000000-");
		assertEquals("SETUP rtsp://cam/live/trackID=1 RTSP/1.0\r\nCSeq: 3\r\n"
				+ "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n"
				+ "Authorization: Basic YWRtaW46c2VjcmV0\r\nAccept-Language: en\r\nUser-Agent: StreamView Applet\r\n"
				+ "Session: \r\nRange: npt=0.000000-\r\nContent-Length: 0\r\n\r\n", setup.encode());
		assertTrue(headers.createTransportHeader("RTP", "AVP", null, "unicast", 9000, 9001, -1, -1).toString()
				.equals("Transport: RTP/AVP;unicast;client_port=9000-9001\r\n"));
		try {
			new URIImpl(null);
			fail("null URI accepted");
		} catch (ParseException expected) {
		}
	}
}
