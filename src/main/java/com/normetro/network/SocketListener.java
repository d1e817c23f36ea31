package com.normetro.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * Socket events. readEvent gets a heap buffer holding the received data from position 0 to the
 * limit; the listener advances the position by what it consumed, and the unconsumed bytes are
 * kept and handed on again, followed by the next bytes received.
 */
public interface SocketListener {
	void connectEvent(Socket socket);

	void disconnectEvent(Socket socket, IOException exception);

	void readEvent(Socket socket, ByteBuffer buffer, InetSocketAddress remoteAddress);
}
