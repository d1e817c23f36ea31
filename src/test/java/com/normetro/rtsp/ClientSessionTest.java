/*
 * Runs a ClientSession against a local camera relay set up with credentials admin/secret on a free
 * port. CameraHost is a core Thread listener that connects a TCPSocket, creates the session in
 * connectEvent and splits incoming bytes itself in readEvent. While the session waits for an HTTP
 * reply, it parses HTTP; otherwise it handles '$' frames and RTSP messages. Session callbacks are
 * recorded as events and latches. play() waits for media, quits the thread, which ends the
 * session, and then checks the events, the SDP properties and the channels seen.
 */
package com.normetro.rtsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnotra.stubs.relay.CameraRelay;
import com.normetro.core.ThreadListener;
import com.normetro.http.message.Response;
import com.normetro.network.Socket;
import com.normetro.network.SocketListener;
import com.normetro.network.TCPSocket;
import com.normetro.rtsp.message.Message;
import com.normetro.rtsp.message.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A camera session through ClientSession against the camera relay stand-in, on one TCP
 * connection or tunnelled in HTTP. The host below feeds the session the way the bridge does:
 * HTTP replies while the tunnel GET is pending, then RTSP messages and '$' frames.
 */
public class ClientSessionTest {
	private CameraRelay relay;
	private int port;

	@Before
	public void startRelay() throws IOException {
		relay = new CameraRelay();
		relay.setCredentials("admin", "secret");
		relay.setFrameCount(12);
		// The returned port is used both for the connection and inside the rtsp URL.
		port = relay.start(0);
	}

	@After
	public void stopRelay() {
		relay.stop();
	}

	/** The camera side of the bridge: connects, runs a ClientSession and records its events. */
	static class CameraHost implements ThreadListener, SocketListener, RTSPListener {
		/**
		 * Synchronized lists because callbacks add on the camera thread while the test thread
		 * reads.
		 */
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		final List<Integer> channels = Collections.synchronizedList(new ArrayList<Integer>());
		final CountDownLatch ended = new CountDownLatch(1);
		/**
		 * Counted down on each rtspData call, so its size sets how many media callbacks a test
		 * waits for.
		 */
		final CountDownLatch framesIn;
		final String user, password;
		final boolean tunnel;
		final int port;
		/**
		 * Set on the camera thread in sdpAttributesParsed and read by the test thread after
		 * quitting.
		 */
		volatile Properties props;
		com.normetro.core.Thread thread;
		ClientSession session;

		CameraHost(int port, String user, String password, boolean tunnel, int frames) {
			this.port = port;
			this.user = user;
			this.password = password;
			this.tunnel = tunnel;
			this.framesIn = new CountDownLatch(frames);
		}

		@Override
		public void threadBegin(com.normetro.core.Thread t) throws Exception {
			thread = t;
			new TCPSocket(t, this).connect(null, new InetSocketAddress("127.0.0.1", port));
		}

		@Override
		public void threadEnd(com.normetro.core.Thread t) {
		}

		@Override
		public boolean threadQuit(com.normetro.core.Thread t) {
			// session is still null if quit comes before connectEvent; play() relies on endSession
			// here to reach rtspSessionEnded after quitting.
			if (session != null)
				session.endSession();
			return true;
		}

		@Override
		public void connectEvent(Socket socket) {
			// The session is only created once connected, so readEvent expects session to be
			// non-null.
			session = new ClientSession(thread, socket, socket, this, true, tunnel, "127.0.0.1", port);
			// The credentials passed here decide whether the relay accepts the session or answers
			// 401.
			session.startClientSession("rtsp://127.0.0.1:" + port + "/live/cam1", user, password, "token");
		}

		@Override
		public void disconnectEvent(Socket socket, IOException exception) {
		}

		@Override
		public void readEvent(Socket socket, ByteBuffer buf, InetSocketAddress from) {
			try {
				// While an HTTP reply is awaited, bytes are parsed as HTTP; a null result means
				// the reply is incomplete and the buffer is left for the next read.
				if (session.waiting4HTTPresponse()) {
					com.normetro.http.MessageParser parser = new com.normetro.http.MessageParser();
					List<com.normetro.http.message.Message> replies = parser.parseStream(text(buf), true);
					if (replies == null)
						return;
					buf.position(parser.getCharsConsumed());
					for (com.normetro.http.message.Message m : replies)
						session.handleHttpResponse(((Response) m).getStatusCode(), m);
					return;
				}
				// A '$' frame header needs 4 bytes: the marker, the channel and a 16-bit length.
				while (buf.remaining() >= 4) {
					int pos = buf.position();
					if (buf.get(pos) == '$') {
						// One past the frame end, with the length read unsigned; for example,
						// length bytes 0x00 0x20 give 32, so a frame at position 0 ends at 36.
						int end = pos + 4 + (buf.getShort(pos + 2) & 0xffff);
						// A partial frame leaves position at the '$' until more bytes arrive.
						if (end > buf.limit())
							return;
						int limit = buf.limit();
						// Limit is narrowed so the session sees exactly one frame, then restored,
						// and position is moved past the frame.
						buf.limit(end);
						session.readEvent(socket, buf, from);
						buf.limit(limit).position(end);
						continue;
					}
					MessageParser parser = new MessageParser();
					List<Message> messages = parser.parseStream(text(buf));
					// null means no complete RTSP message yet; the bytes stay in the buffer.
					if (messages == null)
						return;
					// The char count is relative to pos because the text starts at the buffer's
					// position.
					buf.position(pos + parser.getCharsConsumed());
					for (Message m : messages)
						session.handleMessage(m);
				}
			} catch (Exception e) {
				// Parse or session errors become events, so any of them breaks the events
				// assertions.
				events.add("error " + e);
			}
		}

		private static String text(ByteBuffer buf) {
			// ISO-8859-1 maps each byte to one char, so the parsers' char counts equal byte
			// offsets.
			return new String(buf.array(), buf.position(), buf.remaining(), StandardCharsets.ISO_8859_1);
		}

		@Override
		public void rtspData(Session s, RTPChannel rtpChannel, ProtocolChannel protocolChannel, ByteBuffer data) {
			// Records the second byte of the data, which play() compares with the session's video
			// and audio channel ids.
			channels.add((int) data.get(data.position() + 1));
			framesIn.countDown();
		}

		@Override
		public void rtspSessionCommandReceived(Session s, Request request) {
			events.add("command");
		}

		@Override
		public void rtspSessionDescriptionAvailable(Session s) {
			events.add("description");
		}

		@Override
		public void rtspSessionDescriptionNeeded(Session s) {
			events.add("needed");
		}

		@Override
		public void rtspSessionEnded(Session s) {
			events.add("ended");
			ended.countDown();
		}

		@Override
		public void rtspSessionSetupCompleted(Session s) {
			events.add("setup");
			// PLAY is only issued after setup has completed.
			session.startPlay();
		}

		@Override
		public void rtspSessionStarted(Session s) {
			events.add("started");
		}

		@Override
		public void sdpAttributesParsed(Properties properties) {
			props = properties;
			events.add("sdp");
		}
	}

	private CameraHost play(boolean tunnel) throws Exception {
		// Waits for 24 media callbacks before checking.
		CameraHost host = new CameraHost(port, "admin", "secret", tunnel, 24);
		com.normetro.core.Thread thread = com.normetro.core.Thread.create(host, "camera");
		thread.start();
		try {
			assertTrue("media frames", host.framesIn.await(10, TimeUnit.SECONDS));
			// Order expected for a client: SDP parsed, description available, setup, started;
			// "needed" and "command" must not appear.
			assertEquals("[sdp, description, setup, started]", host.events.toString());
		} finally {
			// Quitting in finally stops the camera thread even when an assertion fails; the
			// session's end is checked later through ended.
			thread.quit();
		}
		assertEquals("96 H264/90000", host.props.getProperty("video_format"));
		assertEquals("0 PCMU/8000/1", host.props.getProperty("audio_format"));
		assertTrue(host.props.getProperty("video_fmtp").startsWith("96 packetization-mode=1;"));
		assertEquals("15", host.props.getProperty("video_framerate"));
		assertEquals("20", host.props.getProperty("audio_ptime"));
		assertTrue(host.channels.contains((int) Session.VIDEO_CHANNEL_ID));
		assertTrue(host.channels.contains((int) Session.AUDIO_CHANNEL_ID));
		assertTrue(host.ended.await(5, TimeUnit.SECONDS));
		return host;
	}

	@Test
	public void playsOverOneConnection() throws Exception {
		play(false);
	}

	@Test
	public void playsThroughHttpTunnel() throws Exception {
		play(true);
	}

	@Test
	public void wrongCredentialsEndWith401() throws Exception {
		// With wrong credentials no media arrives, so only the ended latch matters.
		CameraHost host = new CameraHost(port, "admin", "wrong", false, 1);
		com.normetro.core.Thread thread = com.normetro.core.Thread.create(host, "camera");
		thread.start();
		try {
			assertTrue(host.ended.await(10, TimeUnit.SECONDS));
			// The session keeps the status code and reason of the rejected reply.
			assertEquals("401 Unauthorized", host.session.GetErrorCode());
			// Only "ended": after the 401, no SDP, setup or play callbacks follow.
			assertEquals("[ended]", host.events.toString());
		} finally {
			thread.quit();
		}
	}
}
