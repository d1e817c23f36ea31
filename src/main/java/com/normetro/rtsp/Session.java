package com.normetro.rtsp;

import com.normetro.network.Socket;
import com.normetro.network.SocketListener;
import com.normetro.network.UDPSocket;
import com.normetro.rtsp.header.HeaderFactory;
import com.normetro.rtsp.header.impl.HeaderFactoryImpl;
import com.normetro.rtsp.message.Message;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Common part of an RTSP client or server session: the sockets it sends on and receives from, the
 * session id and the media properties, with interleaved channel ids and UDP socket pairs for RTP
 * and RTCP.
 */
public abstract class Session implements SocketListener {
	/** Interleaved channel of video RTP; its RTCP uses the next id. */
	public static final byte VIDEO_CHANNEL_ID = 0;
	/** Interleaved channel of audio RTP; its RTCP uses the next id. */
	public static final byte AUDIO_CHANNEL_ID = 2;

	protected boolean m_interleaved;
	protected HeaderFactory m_headerFactory;
	protected int m_seq;
	protected UDPSocket[] m_audioSocketPair;
	protected UDPSocket[] m_videoSocketPair;
	protected String m_sessionId;
	protected int m_sessionTimeout;
	protected Properties m_properties;
	protected RTSPListener m_listener;

	private final com.normetro.core.Thread m_loop;
	private final Socket m_sendSocket;
	private final Socket m_recvSocket;
	private boolean m_ended;

	protected Session(com.normetro.core.Thread thread, Socket sendSocket, Socket recvSocket, RTSPListener listener) {
		m_loop = thread;
		m_sendSocket = sendSocket;
		m_recvSocket = recvSocket;
		m_listener = listener;
		m_headerFactory = new HeaderFactoryImpl();
		m_seq = 1;
		m_sessionTimeout = 60;
	}

	/**
	 * Two UDP sockets on ports p and p+1 (p even), for RTP and RTCP, with this session as
	 * listener.
	 */
	protected UDPSocket[] createUDPSocketPair(InetAddress bindAddress) throws IOException {
		for (int attempt = 0; attempt < 32; attempt++) {
			UDPSocket rtp = new UDPSocket(m_loop, this);
			rtp.connect(new InetSocketAddress(bindAddress, 0), null);
			int port = rtp.getLocalAddress().getPort();
			if (port % 2 == 0 && port < 65534) {
				UDPSocket rtcp = new UDPSocket(m_loop, this);
				try {
					rtcp.connect(new InetSocketAddress(bindAddress, port + 1), null);
					return new UDPSocket[] { rtp, rtcp };
				} catch (IOException e) {
					// p+1 is taken: try another pair
				}
			}
			close(rtp);
		}
		throw new IOException("Session.createUDPSocketPair: no free port pair");
	}

	private static void close(UDPSocket socket) {
		if (socket != null) {
			socket.setListener(null);
			socket.disconnect();
		}
	}

	/** Writes the encoded message on the send socket. */
	protected void send(Message message) throws IOException {
		String data = message.encode();
		logi("Session", "Session.send: len=" + data.length());
		m_sendSocket.send(ByteBuffer.wrap(data.getBytes(StandardCharsets.UTF_8)));
	}

	/** Closes the UDP pairs and the sockets, then reports rtspSessionEnded; only the first call acts. */
	public void endSession() {
		if (m_ended)
			return;
		m_ended = true;
		for (UDPSocket[] pair : new UDPSocket[][] { m_audioSocketPair, m_videoSocketPair }) {
			if (pair != null) {
				close(pair[0]);
				close(pair[1]);
			}
		}
		if (m_sendSocket != null)
			m_sendSocket.disconnect();
		if (m_recvSocket != null && m_recvSocket != m_sendSocket)
			m_recvSocket.disconnect();
		if (m_listener != null)
			m_listener.rtspSessionEnded(this);
	}

	protected boolean isEnded() {
		return m_ended;
	}

	protected Socket getSendSocket() {
		return m_sendSocket;
	}

	public Socket getRecvSocket() {
		return m_recvSocket;
	}

	public Properties getProperties() {
		return m_properties;
	}

	public void setProperties(Properties properties) {
		m_properties = properties;
	}

	public String getSessionId() {
		return m_sessionId;
	}

	protected void logd(String tag, String msg) {
		Logger.getLogger(tag).log(Level.FINE, msg);
	}

	protected void logi(String tag, String msg) {
		Logger.getLogger(tag).log(Level.FINE, msg);
	}
}
