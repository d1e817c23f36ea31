package com.normetro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.normetro.core.ThreadListener;

import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Socket event rules: a failed connect ends in disconnectEvent, unconsumed bytes are handed on
 * again with the next ones, and disconnect() reports once.
 */
public class TCPSocketTest implements ThreadListener, SocketListener {
	/**
	 * A copy-on-write list because callbacks add entries on the core thread while the JUnit thread
	 * reads size and contents.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final CountDownLatch done = new CountDownLatch(1);
	/**
	 * Written on the JUnit thread before run() and read in threadBegin on the core thread, hence
	 * volatile.
	 */
	private volatile int port;
	private com.normetro.core.Thread thread;

	@Override
	public void threadBegin(com.normetro.core.Thread t) throws Exception {
		thread = t;
		// The socket is built with the thread that delivers its callbacks; no local address is
		// given.
		new TCPSocket(t, this).connect(null, new InetSocketAddress("127.0.0.1", port));
	}

	@Override
	public void threadEnd(com.normetro.core.Thread t) {
	}

	@Override
	public boolean threadQuit(com.normetro.core.Thread t) {
		return true;
	}

	@Override
	public void connectEvent(Socket socket) {
		events.add("connect");
	}

	@Override
	public void disconnectEvent(Socket socket, IOException exception) {
		// The exception message becomes part of the event, so the second test's expected string
		// pins the text reported for a local disconnect().
		events.add("disconnect " + exception.getMessage());
		done.countDown();
	}

	/** Consumes whole lines only; a line's tail waits for the next read. */
	@Override
	public void readEvent(Socket socket, ByteBuffer buffer, InetSocketAddress remote) {
		// Decodes from index 0 up to limit, not from position: the test relies on a previously
		// unconsumed tail sitting in front of the newly read bytes.
		String text = new String(buffer.array(), 0, buffer.limit(), StandardCharsets.US_ASCII);
		// One past the last newline, or 0 when there is none; for "one\ntw", end is 4, so "tw"
		// stays unconsumed.
		int end = text.lastIndexOf('\n') + 1;
		for (String line : text.substring(0, end).split("\n"))
			if (line.length() > 0)
				events.add("line " + line);
		// Position marks what was consumed; the rest ("tw") must come back ahead of "o\n" to
		// produce "line two".
		buffer.position(end);
		// Matches only when "bye\n" starts the buffer; the pauses between writes make it likely
		// that each write arrives in a read of its own.
		if (text.startsWith("bye\n")) {
			socket.disconnect();
			// The second call checks that disconnect() reports only once: the expected list holds
			// one disconnect entry.
			socket.disconnect();
		}
	}

	private com.normetro.core.Thread run() throws Exception {
		com.normetro.core.Thread t = com.normetro.core.Thread.create(this, "net");
		t.start();
		return t;
	}

	@Test
	public void failedConnectReportsDisconnect() throws Exception {
		// Binding port 0 and closing right away leaves a local port with no listener, so the
		// connect fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		com.normetro.core.Thread t = run();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		t.quit();
		// A failed connect yields no connectEvent, only the single disconnectEvent.
		assertEquals(1, events.size());
		assertTrue(events.get(0), events.get(0).startsWith("disconnect"));
	}

	@Test
	public void partialDataIsHandedOnAgainAndDisconnectReportsOnce() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			port = server.getLocalPort();
			com.normetro.core.Thread t = run();
			try (java.net.Socket peer = server.accept()) {
				OutputStream out = peer.getOutputStream();
				out.write("one\ntw".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				java.lang.Thread.sleep(200);
				out.write("o\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				java.lang.Thread.sleep(200);
				out.write("bye\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				assertTrue(done.await(5, TimeUnit.SECONDS));
				// The brief wait after the latch gives a possible second disconnect report time to
				// reach events before the comparison.
				java.lang.Thread.sleep(100);
			} finally {
				t.quit();
			}
		}
		assertEquals("[connect, line one, line two, line bye, disconnect Disconnected by socket.disconnect()]",
				events.toString());
	}
}
