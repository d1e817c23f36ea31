package com.normetro.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Event-driven socket of a {@link com.normetro.core.Thread}. Events go to the
 * {@link SocketListener}: connectEvent, readEvent with the received bytes, and disconnectEvent
 * once when the socket closes.
 */
public interface Socket {
	void attach(SocketChannel socketChannel) throws IOException;

	/** Connects to remote; local may be null for any local address. */
	void connect(InetSocketAddress localAddress, InetSocketAddress remoteAddress) throws IOException;

	void disconnect();

	long getCreateTime();

	SocketAddress getLocalAddress();

	SocketAddress getRemoteAddress();

	int getRxAppBufferSize();

	int getRxBufferSize();

	int getTxAppBufferSize();

	int getTxBufferSize();

	void send(ByteBuffer buffer) throws IOException;

	void sendTo(ByteBuffer buffer, SocketAddress remoteAddress) throws IOException;

	void setListener(SocketListener listener);

	void setReuseAddress(boolean reuseAddress);

	void setRxAppBufferSize(int size);

	void setRxBuffer(ByteBuffer buffer);

	void setRxBufferSize(int size);

	void setShutdownMode(boolean enabled);

	void setTxAppBufferSize(int size);

	void setTxBufferSize(int size);
}
