package com.normetro.network;

import java.nio.channels.SocketChannel;

/**
 * Receives the connections accepted by a {@link ListenSocket}.
 */
public interface ListenSocketListener {
	void acceptEvent(ListenSocket socket, SocketChannel accepted);
}
