/*
 * Opens a non-blocking TCP server channel and registers it with the core thread for accept
 * readiness. selected() then drains the pending connections and hands each one to the listener.
 * Until open() succeeds, and again after close(), getLocalAddress() returns null.
 */
package com.normetro.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * TCP listening socket on a {@link com.normetro.core.Thread}; each accepted connection goes to
 * {@link ListenSocketListener#acceptEvent}.
 */
public class ListenSocket implements com.normetro.core.Thread.Handler {
	private final com.normetro.core.Thread m_thread;
	private final ListenSocketListener m_listener;
	private ServerSocketChannel m_channel;

	public ListenSocket(com.normetro.core.Thread thread, ListenSocketListener listener) {
		m_thread = thread;
		m_listener = listener;
	}

	/** Binds and listens; a port in use throws IOException. */
	public void open(InetSocketAddress address) throws IOException {
		ServerSocketChannel ch = ServerSocketChannel.open();
		// If configuring or binding fails, the channel is closed before the exception is rethrown,
		// so nothing is registered and m_channel stays unset.
		try {
			ch.configureBlocking(false);
			ch.bind(address);
		} catch (IOException e) {
			ch.close();
			throw e;
		}
		m_channel = ch;
		m_thread.register(ch, SelectionKey.OP_ACCEPT, this, null);
	}

	public InetSocketAddress getLocalAddress() {
		try {
			return m_channel == null ? null : (InetSocketAddress) m_channel.getLocalAddress();
		} catch (IOException e) {
			return null;
		}
	}

	public void close() {
		if (m_channel != null) {
			try {
				m_channel.close();
			} catch (IOException e) {
				// already closed
			}
			// Clearing the field makes a second close() do nothing.
			m_channel = null;
		}
	}

	@Override
	public void selected(SelectionKey key) {
		try {
			SocketChannel accepted;
			// A non-blocking accept returns null once no connection is waiting, so one selection
			// accepts every queued connection.
			while ((accepted = ((ServerSocketChannel) key.channel()).accept()) != null)
				m_listener.acceptEvent(this, accepted);
		} catch (IOException e) {
			// An accept error closes the listening socket without telling the listener.
			close();
		}
	}
}
