/*
 * Wraps a non-blocking SocketChannel that the core thread selects on. selected() finishes a
 * pending connect, drains the send queue when the channel is writable, and then reads into one
 * receive buffer that it passes to the listener. send() writes directly while the queue is empty;
 * leftovers are copied into m_txQueue and OP_WRITE is added, and flush() later empties the queue
 * in order before falling back to OP_READ. send() and flush() lock the object. Every IO error ends
 * in closed(), which closes the channel and posts disconnectEvent at most once.
 */
package com.normetro.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayDeque;

/**
 * Non-blocking TCP socket driven by a {@link com.normetro.core.Thread}. connect() returns at once
 * and reports connectEvent, or disconnectEvent on failure. send() writes what the socket takes and
 * queues the rest.
 */
public class TCPSocket implements Socket, com.normetro.core.Thread.Handler {
	/**
	 * These defaults reach the channel only in setOptions(), so the setters must be called before
	 * attach() or connect().
	 */
	private static final int DEFAULT_RX_SIZE = 131072;
	private static final int DEFAULT_TX_SIZE = 131072;
	private static final int DEFAULT_RX_APP_SIZE = 131072;
	private static final int DEFAULT_TX_APP_SIZE = 65536;

	private final com.normetro.core.Thread m_thread;
	private final long m_createTime;
	private volatile SocketListener m_listener;
	private SocketChannel m_channel;
	/**
	 * interest() reads the key from slot 0 and does nothing while that slot is null.
	 */
	private final SelectionKey[] m_key = new SelectionKey[1];
	/**
	 * Keeps the bytes the listener has not consumed between reads. It is allocated once unless
	 * setRxBuffer() supplied one.
	 */
	private ByteBuffer m_rxBuffer;
	private final ArrayDeque<ByteBuffer> m_txQueue = new ArrayDeque<ByteBuffer>();
	private InetSocketAddress m_remoteAddress;
	private volatile boolean m_connected;
	/**
	 * Guards disconnectEvent so that repeated closes report it only once.
	 */
	private boolean m_disconnectNotified;
	private boolean m_reuseAddress;
	private int m_rxBufferSize = DEFAULT_RX_SIZE;
	private int m_txBufferSize = DEFAULT_TX_SIZE;
	private int m_rxAppBufferSize = DEFAULT_RX_APP_SIZE;
	private int m_txAppBufferSize = DEFAULT_TX_APP_SIZE;

	public TCPSocket(com.normetro.core.Thread thread, SocketListener listener) {
		m_thread = thread;
		m_listener = listener;
		m_createTime = System.currentTimeMillis();
	}

	/**
	 * Buffer sizes and SO_REUSEADDR are set before any bind or connect.
	 */
	private void setOptions(SocketChannel ch) throws IOException {
		ch.configureBlocking(false);
		ch.setOption(StandardSocketOptions.SO_RCVBUF, m_rxBufferSize);
		ch.setOption(StandardSocketOptions.SO_SNDBUF, m_txBufferSize);
		ch.setOption(StandardSocketOptions.SO_REUSEADDR, m_reuseAddress);
		if (m_rxBuffer == null)
			m_rxBuffer = ByteBuffer.allocate(m_rxAppBufferSize);
	}

	@Override
	public void attach(SocketChannel socketChannel) throws IOException {
		// An accepted channel is already connected, so it is registered for reads and no
		// connectEvent is sent.
		m_channel = socketChannel;
		setOptions(socketChannel);
		m_remoteAddress = (InetSocketAddress) socketChannel.getRemoteAddress();
		m_connected = true;
		m_thread.register(socketChannel, SelectionKey.OP_READ, this, m_key);
	}

	@Override
	public void connect(InetSocketAddress localAddress, InetSocketAddress remoteAddress) throws IOException {
		SocketChannel ch = SocketChannel.open();
		try {
			setOptions(ch);
			if (localAddress != null)
				ch.bind(localAddress);
			m_channel = ch;
			m_remoteAddress = remoteAddress;
			// When the connection completes at once, connectEvent is posted through the loop
			// instead of being called inside connect(). Otherwise OP_CONNECT lets selected()
			// finish the connection later.
			if (ch.connect(remoteAddress)) {
				m_connected = true;
				m_thread.register(ch, SelectionKey.OP_READ, this, m_key);
				notifyLater("connectEvent", new Class<?>[] { Socket.class }, new Object[] { this });
			} else
				m_thread.register(ch, SelectionKey.OP_CONNECT, this, m_key);
		} catch (IOException e) {
			// On failure the listener is not told; the exception goes to the caller.
			ch.close();
			m_channel = null;
			throw e;
		}
	}

	/**
	 * The event is invoked asynchronously by method name and parameter types. With no listener,
	 * nothing is posted.
	 */
	private void notifyLater(String event, Class<?>[] types, Object[] args) {
		if (m_listener == null)
			return;
		try {
			m_thread.invokeAsync(m_listener, event, types, args);
		} catch (IOException e) {
			// the loop has stopped: nobody is left to tell
		}
	}

	private void closed(IOException reason) {
		synchronized (this) {
			m_connected = false;
			m_txQueue.clear();
			if (m_channel != null) {
				try {
					m_channel.close();
				} catch (IOException e) {
					// closing anyway
				}
			}
			// A repeat call still closes the channel but returns before notifying. The
			// notification itself happens outside the lock.
			if (m_disconnectNotified)
				return;
			m_disconnectNotified = true;
		}
		notifyLater("disconnectEvent", new Class<?>[] { Socket.class, IOException.class },
				new Object[] { this, reason });
	}

	@Override
	public void disconnect() {
		closed(new IOException("Disconnected by socket.disconnect()"));
	}

	public boolean isConnected() {
		return m_connected;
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

	/** Writes all remaining bytes, queueing what the socket does not take now. */
	@Override
	public void send(ByteBuffer buffer) throws IOException {
		synchronized (this) {
			if (!m_connected)
				throw new IOException("TCPSocket.send: not connected");
			// If data is already queued, the direct write is skipped, so the new bytes go behind
			// the older ones and order is kept. The loop stops when write() returns 0 because the
			// kernel buffer is full.
			if (m_txQueue.isEmpty()) {
				try {
					while (buffer.hasRemaining() && m_channel.write(buffer) > 0) {
					}
				} catch (IOException e) {
					// The close is deferred to the loop thread, and the caller still gets the
					// exception.
					closedLater(e);
					throw e;
				}
			}
			if (buffer.hasRemaining()) {
				// The unsent tail is copied, which leaves the caller's buffer drained. For
				// example, with 100 bytes of which the socket takes 60, the 40-byte copy is
				// queued.
				ByteBuffer copy = ByteBuffer.allocate(buffer.remaining());
				copy.put(buffer).flip();
				m_txQueue.add(copy);
				interest(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
			}
		}
	}

	private void closedLater(final IOException e) {
		m_thread.execute(new Runnable() {
			@Override
			public void run() {
				closed(e);
			}
		});
	}

	private void interest(int ops) {
		SelectionKey key = m_key[0];
		if (key != null && key.isValid()) {
			key.interestOps(ops);
			// The wakeup makes a selector that is blocked in select() see the new interest set.
			key.selector().wakeup();
		}
	}

	@Override
	public void sendTo(ByteBuffer buffer, SocketAddress remoteAddress) throws IOException {
		// The address is ignored; TCP always sends to the connected peer.
		send(buffer);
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
		// the socket is always closed at once; nothing to switch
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
			if (key.isConnectable()) {
				// A refused connection throws here and goes through closed() as a disconnectEvent.
				// Unlike an immediate connect, connectEvent is called directly on the loop.
				m_channel.finishConnect();
				m_connected = true;
				key.interestOps(SelectionKey.OP_READ);
				m_listener.connectEvent(this);
			}
			// The isValid() checks skip the later steps once an earlier step or a listener
			// callback has closed the channel.
			if (key.isValid() && key.isWritable())
				flush(key);
			if (key.isValid() && key.isReadable())
				read();
		} catch (IOException e) {
			closed(e);
		}
	}

	private synchronized void flush(SelectionKey key) throws IOException {
		while (!m_txQueue.isEmpty()) {
			ByteBuffer b = m_txQueue.peek();
			m_channel.write(b);
			// A partly written head buffer stays queued with OP_WRITE still set.
			if (b.hasRemaining())
				return;
			m_txQueue.poll();
		}
		key.interestOps(SelectionKey.OP_READ);
	}

	private void read() throws IOException {
		// The read appends after the bytes kept by the last compact(). A result of -1 means the
		// peer closed the stream.
		int n = m_channel.read(m_rxBuffer);
		if (n < 0) {
			closed(new IOException("Connection reset by remote"));
			return;
		}
		// After flip(), the data from 0 to the limit holds the leftover bytes followed by the new
		// ones.
		m_rxBuffer.flip();
		try {
			if (m_rxBuffer.hasRemaining())
				m_listener.readEvent(this, m_rxBuffer, m_remoteAddress);
		} finally {
			// compact() moves the unconsumed bytes to the front. If a listener consumes nothing of
			// a full 131072-byte buffer, nothing remains free and the buffer is cleared.
			m_rxBuffer.compact();
			// A full buffer the listener cannot consume would stall the socket: drop it.
			if (!m_rxBuffer.hasRemaining())
				m_rxBuffer.clear();
		}
	}

	@Override
	public String toString() {
		return "TCPSocket[local " + getLocalAddress() + ", remote " + m_remoteAddress + "]";
	}
}
