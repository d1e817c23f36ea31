/*
 * Opens a non-blocking DatagramChannel in connect(), binds it to the local address, connects it
 * when a remote address is given, and registers it with the core thread for reads. selected()
 * drains every waiting datagram. Each one is delivered whole from position 0, and the buffer is
 * cleared afterwards, so unlike TCPSocket no leftover is kept. send() goes to the stored remote
 * address. A receive error calls disconnect(), which posts disconnectEvent at most once.
 */
package com.normetro.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Datagram socket driven by a {@link com.normetro.core.Thread}, as used for RTP/RTCP over UDP.
 * connect() binds to the local address (and fixes the peer when remote is given); each datagram
 * received is one readEvent with the sender's address.
 */
public class UDPSocket implements Socket, com.normetro.core.Thread.Handler {
	/**
	 * One default for all four sizes; the receive and send sizes take effect only when connect()
	 * runs.
	 */
	private static final int DEFAULT_SIZE = 65536;

	private final com.normetro.core.Thread m_thread;
	private final long m_createTime;
	private SocketListener m_listener;
	private DatagramChannel m_channel;
	private ByteBuffer m_rxBuffer;
	private InetSocketAddress m_remoteAddress;
	private boolean m_reuseAddress;
	/**
	 * Once set, further disconnect() calls return at once and sendTo() throws.
	 */
	private boolean m_closed;
	private int m_rxBufferSize = DEFAULT_SIZE;
	private int m_txBufferSize = DEFAULT_SIZE;
	private int m_rxAppBufferSize = DEFAULT_SIZE;
	private int m_txAppBufferSize = DEFAULT_SIZE;

	public UDPSocket(com.normetro.core.Thread thread, SocketListener listener) {
		m_thread = thread;
		m_listener = listener;
		m_createTime = System.currentTimeMillis();
	}

	@Override
	public void attach(SocketChannel socketChannel) throws IOException {
		// A UDPSocket can only be opened through connect().
		throw new IOException("UDPSocket.attach: not a datagram channel");
	}

	@Override
	public void connect(InetSocketAddress localAddress, InetSocketAddress remoteAddress) throws IOException {
		DatagramChannel ch = DatagramChannel.open();
		try {
			ch.configureBlocking(false);
			ch.setOption(StandardSocketOptions.SO_REUSEADDR, m_reuseAddress);
			ch.setOption(StandardSocketOptions.SO_RCVBUF, m_rxBufferSize);
			ch.setOption(StandardSocketOptions.SO_SNDBUF, m_txBufferSize);
			// With a null local address, DatagramChannel binds to an automatically assigned
			// address.
			ch.bind(localAddress);
			// Connecting restricts reception to that peer and lets sendTo() use write().
			if (remoteAddress != null)
				ch.connect(remoteAddress);
		} catch (IOException e) {
			// On failure no field is touched, so the socket stays unopened.
			ch.close();
			throw e;
		}
		m_channel = ch;
		m_remoteAddress = remoteAddress;
		// A datagram longer than this buffer has its excess silently discarded by receive().
		if (m_rxBuffer == null)
			m_rxBuffer = ByteBuffer.allocate(m_rxAppBufferSize);
		m_thread.register(ch, SelectionKey.OP_READ, this, null);
	}

	@Override
	public void disconnect() {
		if (m_closed)
			return;
		m_closed = true;
		try {
			if (m_channel != null)
				m_channel.close();
		} catch (IOException e) {
			// closing anyway
		}
		// The channel is still closed when there is no listener; only the event is skipped.
		if (m_listener == null)
			return;
		try {
			m_thread.invokeAsync(m_listener, "disconnectEvent", new Class<?>[] { Socket.class, IOException.class },
					new Object[] { this, new IOException("Disconnected by socket.disconnect()") });
		} catch (IOException e) {
			// the loop has stopped
		}
	}

	@Override
	public long getCreateTime() {
		return m_createTime;
	}

	@Override
	public InetSocketAddress getLocalAddress() {
		try {
			return m_channel == null ? null : (InetSocketAddress) m_channel.getLocalAddress();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public InetSocketAddress getRemoteAddress() {
		return m_remoteAddress;
	}

	@Override
	public int getRxAppBufferSize() {
		return m_rxAppBufferSize;
	}

	@Override
	public int getRxBufferSize() {
		return m_rxBufferSize;
	}

	@Override
	public int getTxAppBufferSize() {
		return m_txAppBufferSize;
	}

	@Override
	public int getTxBufferSize() {
		return m_txBufferSize;
	}

	@Override
	public void send(ByteBuffer buffer) throws IOException {
		sendTo(buffer, m_remoteAddress);
	}

	@Override
	public void sendTo(ByteBuffer buffer, SocketAddress remoteAddress) throws IOException {
		if (m_channel == null || m_closed)
			throw new IOException("UDPSocket.sendTo: not open");
		// A connected channel writes to its fixed peer, so remoteAddress is ignored in that case.
		if (m_channel.isConnected())
			m_channel.write(buffer);
		else
			m_channel.send(buffer, remoteAddress);
	}

	@Override
	public void setListener(SocketListener listener) {
		m_listener = listener;
	}

	@Override
	public void setReuseAddress(boolean reuseAddress) {
		m_reuseAddress = reuseAddress;
	}

	@Override
	public void setRxAppBufferSize(int size) {
		m_rxAppBufferSize = size;
	}

	@Override
	public void setRxBuffer(ByteBuffer buffer) {
		m_rxBuffer = buffer;
	}

	@Override
	public void setRxBufferSize(int size) {
		m_rxBufferSize = size;
	}

	@Override
	public void setShutdownMode(boolean enabled) {
		// nothing to shut down on a datagram socket
	}

	@Override
	public void setTxAppBufferSize(int size) {
		m_txAppBufferSize = size;
	}

	@Override
	public void setTxBufferSize(int size) {
		m_txBufferSize = size;
	}

	@Override
	public void selected(SelectionKey key) {
		try {
			SocketAddress from;
			// On a non-blocking channel, receive() returns null when no datagram is waiting, which
			// ends the loop.
			while ((from = m_channel.receive(m_rxBuffer)) != null) {
				m_rxBuffer.flip();
				try {
					m_listener.readEvent(this, m_rxBuffer, (InetSocketAddress) from);
				} finally {
					// Clearing in finally makes the next datagram start at 0 even if the listener
					// throws, and any position the listener set is discarded.
					m_rxBuffer.clear();
				}
			}
		} catch (IOException e) {
			// Any receive error closes the socket and reports disconnectEvent.
			disconnect();
		}
	}
}
