/*
 * The class plays the bridge. A core Thread started before each test opens a ListenSocket on a
 * free loopback port, attaches each accepted channel to a TCPSocket, and in readEvent parses RTSP
 * requests and passes them to one ServerSession created on the first message. A plain
 * java.net.Socket acts as the player, sending requests and reading replies through request().
 * feed() pushes camera frames into the session via sourceData on the core thread. Session
 * callbacks append to events and release the started and ended latches, which the tests wait on
 * before checking replies, forwarded packets and the session's counters.
 */
package com.normetro.rtsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.normetro.core.ThreadListener;
import com.normetro.network.ListenSocket;
import com.normetro.network.ListenSocketListener;
import com.normetro.network.Socket;
import com.normetro.network.SocketListener;
import com.normetro.network.TCPSocket;
import com.normetro.rtsp.message.Message;
import com.normetro.rtsp.message.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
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
 * ServerSession on a ListenSocket serving a local player that talks RTSP over a plain socket,
 * fed with the camera's media the way the bridge hands it on ('$' frames).
 */
public class ServerSessionTest implements ThreadListener, ListenSocketListener, SocketListener, RTSPListener {
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final CountDownLatch started = new CountDownLatch(1);
	private final CountDownLatch ended = new CountDownLatch(1);
	private com.normetro.core.Thread thread;
	private ListenSocket listener;
	/**
	 * Created on the core thread but read from the test thread and in feed's lambda, hence
	 * volatile.
	 */
	private volatile ServerSession session;

	@Before
	public void startServer() throws Exception {
		thread = com.normetro.core.Thread.create(this, "bridge");
		thread.start();
	}

	@After
	public void stopServer() {
		thread.quit();
	}

	@Override
	public void threadBegin(com.normetro.core.Thread t) throws Exception {
		listener = new ListenSocket(t, this);
		// Port 0 picks a free port, which port() reads back.
		listener.open(new InetSocketAddress("127.0.0.1", 0));
	}

	@Override
	public void threadEnd(com.normetro.core.Thread t) {
	}

	@Override
	public boolean threadQuit(com.normetro.core.Thread t) {
		// The listener is closed on quit, which happens after each test.
		listener.close();
		return true;
	}

	@Override
	public void acceptEvent(ListenSocket socket, java.nio.channels.SocketChannel accepted) {
		try {
			// The already accepted channel is wrapped so its events reach this class; a failure is
			// recorded as an event.
			new TCPSocket(thread, this).attach(accepted);
		} catch (IOException e) {
			events.add("attach " + e);
		}
	}

	@Override
	public void connectEvent(Socket socket) {
	}

	@Override
	public void disconnectEvent(Socket socket, IOException exception) {
	}

	@Override
	public void readEvent(Socket socket, ByteBuffer buf, InetSocketAddress from) {
		try {
			MessageParser parser = new MessageParser();
			// Decodes from 0 to limit and then sets position to the chars consumed, so the
			// unconsumed bytes of a partial request stay at the start; ISO-8859-1 keeps one char
			// per byte.
			List<Message> messages = parser.parseStream(new String(buf.array(), 0, buf.limit(), StandardCharsets.ISO_8859_1));
			if (messages == null)
				return;
			buf.position(parser.getCharsConsumed());
			for (Message m : messages) {
				if (session == null)
					session = new ServerSession(thread, socket, socket, this, false);
				session.handleMessage(m, from);
			}
		} catch (Exception e) {
			events.add("error " + e);
		}
	}

	@Override
	public void rtspData(Session s, RTPChannel rtpChannel, ProtocolChannel protocolChannel, ByteBuffer data) {
	}

	@Override
	public void rtspSessionCommandReceived(Session s, Request request) {
		events.add(request.getMethod());
	}

	@Override
	public void rtspSessionDescriptionAvailable(Session s) {
	}

	@Override
	public void rtspSessionDescriptionNeeded(Session s) {
		// The DESCRIBE answer is built from these properties; the first test checks the rtpmap
		// lines they lead to.
		Properties props = new Properties();
		props.put("video_format", "96 H264/90000");
		props.put("video_fmtp", "96 packetization-mode=1;sprop-parameter-sets=Z0LAHtkAoEf+yA==,aM48gA==");
		props.put("video_framerate", "15");
		props.put("audio_format", "0 PCMU/8000/1");
		props.put("audio_ptime", "20");
		s.setProperties(props);
		events.add("needed");
	}

	@Override
	public void rtspSessionEnded(Session s) {
		events.add("ended");
		ended.countDown();
	}

	@Override
	public void rtspSessionSetupCompleted(Session s) {
	}

	@Override
	public void rtspSessionStarted(Session s) {
		events.add("started");
		started.countDown();
	}

	@Override
	public void sdpAttributesParsed(Properties properties) {
	}

	/** A camera '$' frame on channel with one RTP packet. */
	private static ByteBuffer frame(int channel, int seq, boolean marker) {
		// A 4-byte '$' header, a 12-byte RTP header and a 20-byte zero payload; the length field
		// 32 is 12 + 20.
		ByteBuffer f = ByteBuffer.allocate(4 + 12 + 20);
		f.put((byte) '$').put((byte) channel).putShort((short) 32);
		// 0x80 sets RTP version 2; the next byte carries the marker bit plus payload type 96 on
		// channel 0 or 0 otherwise, matching the formats offered in rtspSessionDescriptionNeeded.
		f.put((byte) 0x80).put((byte) ((marker ? 0x80 : 0) | (channel == 0 ? 96 : 0))).putShort((short) seq);
		// The timestamp is seq times 3000, so seq 10 gives 30000; flip leaves position 0 and limit
		// 36.
		f.putInt(seq * 3000).putInt(0x1234).put(new byte[20]).flip();
		return f;
	}

	private void feed(final int channel, final int seq, final boolean marker) {
		// The frame is handed over on the core thread, where the session's other calls run.
		thread.execute(() -> session.sourceData(RTPChannel.INTERLEAVED, null, frame(channel, seq, marker)));
	}

	private static String request(OutputStream out, InputStream in, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
		byte[] b = new byte[2048];
		// Expects a single read to return the whole reply; the DESCRIBE reply is checked to stay
		// under 1024 bytes.
		int n = in.read(b);
		return new String(b, 0, n, StandardCharsets.UTF_8);
	}

	private int port() {
		return listener.getLocalAddress().getPort();
	}

	@Test
	public void servesPlayerAndForwardsMedia() throws Exception {
		String base = "rtsp://127.0.0.1:" + port() + "/live/cam1";
		try (java.net.Socket player = new java.net.Socket("127.0.0.1", port())) {
			OutputStream out = player.getOutputStream();
			InputStream in = player.getInputStream();
			assertTrue(request(out, in, "OPTIONS " + base + " RTSP/1.0\r\nCSeq: 1\r\n\r\n")
					.startsWith("RTSP/1.0 200 OK\r\nCSeq: 1\r\n"));
			String describe = request(out, in, "DESCRIBE " + base + " RTSP/1.0 \r\nCSeq: 2\r\nAccept: application/sdp\r\n\r\n");
			assertTrue(describe, describe.startsWith("RTSP/1.0 200 OK\r\n"));
			// Content-Base is the request URL with a trailing slash.
			assertTrue(describe.contains("Content-Base: " + base + "/\r\n"));
			assertTrue(describe.contains("m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n"));
			assertTrue(describe.contains("a=rtpmap:0 PCMU/8000/1\r\n"));
			assertTrue(describe.contains("a=control:trackID=1\r\n"));
			assertTrue(describe.length() < 1024);
			int body = describe.indexOf("\r\n\r\n") + 4;
			// Content-Length must equal the body length after the blank line; the reply is ASCII,
			// so chars equal bytes.
			assertTrue(describe.contains("Content-Length: " + (describe.length() - body) + "\r\n"));

			String setup = request(out, in, "SETUP " + base + "/trackID=1 RTSP/1.0\r\nCSeq: 3\r\n"
					+ "Transport: RTP/AVP/TCP;unicast;interleaved=4-5\r\n\r\n");
			// The player's interleaved channels 4-5 are echoed back, so forwarded frames must
			// carry channel 4, not the camera's channel.
			assertTrue(setup, setup.contains("Transport: RTP/AVP/TCP;unicast;interleaved=4-5\r\n"));
			assertTrue(setup.contains("Session: " + session.getSessionId() + ";timeout=60\r\n"));
			String play = request(out, in, "PLAY " + base + " RTSP/1.0\r\nCSeq: 4\r\n\r\n");
			assertTrue(play.startsWith("RTSP/1.0 200 OK\r\nCSeq: 4\r\n"));
			assertTrue(started.await(5, TimeUnit.SECONDS));

			feed(Session.VIDEO_CHANNEL_ID, 10, false);
			feed(Session.VIDEO_CHANNEL_ID, 11, true);
			// Jumping from 11 to 14 leaves sequence numbers 12 and 13 missing.
			feed(Session.VIDEO_CHANNEL_ID, 14, true); // 12 and 13 lost
			DataInputStream media = new DataInputStream(in);
			for (int seq : new int[] { 10, 11, 14 }) {
				assertEquals('$', media.readByte());
				// The channel byte is rewritten from the camera's channel to the player's 4.
				assertEquals(4, media.readByte());
				byte[] rtp = new byte[media.readUnsignedShort()];
				media.readFully(rtp);
				assertEquals(seq, ((rtp[2] & 0xff) << 8) | (rtp[3] & 0xff));
			}
			// Three packets arrive; two carry the marker (11 and 14), giving 2 frames; the gap
			// from 11 to 14 gives 2 dropped.
			assertEquals(3, session.m_nRxPkts);
			assertEquals(2, session.m_nRxFrames);
			assertEquals(2, session.m_nRxPktDropped);

			assertTrue(request(out, in, "TEARDOWN " + base + " RTSP/1.0\r\nCSeq: 5\r\n\r\n").startsWith("RTSP/1.0 200 OK"));
			// TEARDOWN ends the session and so releases the ended latch.
			assertTrue(ended.await(5, TimeUnit.SECONDS));
		}
		// No command event appears here; in this test OPTIONS is sent before PLAY, whereas the
		// second test sees OPTIONS after PLAY.
		assertEquals("[needed, started, ended]", events.toString());
	}

	@Test
	public void sendsUdpToClientPortsAndKeepsTotalOnReset() throws Exception {
		String base = "rtsp://127.0.0.1:" + port() + "/cam";
		try (java.net.Socket player = new java.net.Socket("127.0.0.1", port());
				DatagramSocket rtp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			OutputStream out = player.getOutputStream();
			InputStream in = player.getInputStream();
			int p = rtp.getLocalPort();
			// A UDP setup: the player gives RTP and RTCP ports p and p+1, and the reply must add
			// server_port.
			String setup = request(out, in, "SETUP " + base + "/trackID=2 RTSP/1.0\r\nCSeq: 1\r\n"
					+ "Transport: RTP/AVP;unicast;client_port=" + p + "-" + (p + 1) + "\r\n\r\n");
			assertTrue(setup, setup.contains("Transport: RTP/AVP;unicast;client_port=" + p + "-" + (p + 1) + ";server_port="));
			request(out, in, "PLAY " + base + " RTSP/1.0\r\nCSeq: 2\r\n\r\n");
			assertTrue(started.await(5, TimeUnit.SECONDS));
			feed(Session.AUDIO_CHANNEL_ID, 7, false);
			DatagramPacket packet = new DatagramPacket(new byte[100], 100);
			rtp.setSoTimeout(5000);
			rtp.receive(packet);
			// 32 bytes is the RTP header plus payload without the '$' header; byte 3 is the low
			// byte of seq 7.
			assertEquals(32, packet.getLength());
			assertEquals(7, packet.getData()[3]);
			request(out, in, "OPTIONS " + base + " RTSP/1.0\r\nCSeq: 3\r\n\r\n");
			// Polls for up to 100 × 50 ms = 5 s until both "started" and "OPTIONS" are recorded.
			for (int i = 0; i < 100 && events.size() < 2; i++)
				Thread.sleep(50); // the keep-alive is passed on after the reply
			// The reset clears the current packet count while the total keeps the one audio
			// packet.
			session.resetStats();
			assertEquals(0, session.m_nRxPkts);
			assertEquals(1, session.m_totalRxPkts);
		}
		// No "needed", since there was no DESCRIBE, and no "ended", since there was no TEARDOWN.
		assertEquals("[started, OPTIONS]", events.toString());
	}
}
