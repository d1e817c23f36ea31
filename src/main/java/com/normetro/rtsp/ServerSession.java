package com.normetro.rtsp;

import com.normetro.http.header.impl.ContentTypeHeaderImpl;
import com.normetro.http.header.impl.HTTPHeader;
import com.normetro.mimemessage.SDPMessage;
import com.normetro.network.Socket;
import com.normetro.network.UDPSocket;
import com.normetro.rtsp.header.impl.TransportHeaderImpl;
import com.normetro.rtsp.message.Message;
import com.normetro.rtsp.message.Request;
import com.normetro.rtsp.message.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Properties;

/**
 * RTSP server session for a local player. It answers DESCRIBE with an SDP built from the
 * session's properties (the camera's attributes), SETUP, PLAY, PAUSE, OPTIONS and TEARDOWN, and
 * forwards the media handed to {@link #sourceData} to the player, interleaved on the RTSP
 * connection or over UDP to the player's client ports, counting packets, frames and drops.
 */
public class ServerSession extends Session {
	public static final String LOG_TAG = "ServerSession";
	/** a=control values of the two media; SETUP URIs end with them. */
	public static final String VIDEO_CONTROL = "trackID=1";
	public static final String AUDIO_CONTROL = "trackID=2";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** RTP packets received since the last resetStats(). */
	public int m_nRxPkts;
	/** RTP packets received over the whole session. */
	public long m_totalRxPkts;
	/** Video frames (RTP marker bits) since the last resetStats(). */
	public int m_nRxFrames;
	/** Packets missing from the RTP sequence numbers since the last resetStats(). */
	public int m_nRxPktDropped;

	/** Where one medium goes to the player. */
	private static class Track {
		boolean setup;
		boolean interleaved;
		int channel;
		UDPSocket[] sockets;
		InetSocketAddress rtpDest, rtcpDest;
		int lastSeq = -1;
	}

	private final Track m_video = new Track();
	private final Track m_audio = new Track();
	private boolean m_started;
	private boolean m_paused;

	/**
	 * @param interleaved send media interleaved on the RTSP connection even when the player asks
	 *                    for UDP
	 */
	public ServerSession(com.normetro.core.Thread thread, Socket recvSocket, Socket sendSocket,
			RTSPListener rtspListener, boolean interleaved) {
		super(thread, sendSocket, recvSocket, rtspListener);
		m_interleaved = interleaved;
	}

	private Response reply(Request request, int code) {
		Response response = new Response(code);
		HTTPHeader cseq = (HTTPHeader) request.getHeader("CSeq");
		if (cseq != null)
			response.addHeader(cseq);
		return response;
	}

	private void addSession(Response response) {
		if (m_sessionId != null)
			response.addHeader(m_headerFactory.createSessionHeader(m_sessionId, m_sessionTimeout));
	}

	/** Handles one request of the player; replies go out on the send socket. */
	public void handleMessage(Message message, InetSocketAddress from) {
		if (!(message instanceof Request) || isEnded())
			return;
		Request request = (Request) message;
		String method = request.getMethod();
		try {
			if (method.equals("OPTIONS")) {
				Response response = reply(request, 200);
				response.addHeader("Public", "DESCRIBE, SETUP, TEARDOWN, PLAY, PAUSE, OPTIONS");
				send(response);
				// Within a session, OPTIONS is the player's keep-alive: pass it on to the source.
				if (m_sessionId != null)
					m_listener.rtspSessionCommandReceived(this, request);
			} else if (method.equals("DESCRIBE")) {
				m_listener.rtspSessionDescriptionNeeded(this);
				if (m_properties == null) {
					send(reply(request, 503));
					return;
				}
				Response response = reply(request, 200);
				response.addHeader("Content-Base", request.getRequestURI().encode() + "/");
				response.setContent(describe(m_properties).encode(), new ContentTypeHeaderImpl("application", "sdp"));
				send(response);
			} else if (method.equals("SETUP")) {
				send(setup(request, from));
			} else if (method.equals("PLAY")) {
				Response response = reply(request, 200);
				addSession(response);
				response.addHeader("Range", "npt=0.000-");
				send(response);
				m_paused = false;
				if (!m_started) {
					m_started = true;
					m_listener.rtspSessionStarted(this);
				} else
					m_listener.rtspSessionCommandReceived(this, request);
			} else if (method.equals("PAUSE")) {
				Response response = reply(request, 200);
				addSession(response);
				send(response);
				m_paused = true;
				m_listener.rtspSessionCommandReceived(this, request);
			} else if (method.equals("TEARDOWN")) {
				Response response = reply(request, 200);
				addSession(response);
				send(response);
				endSession();
			} else
				send(reply(request, 501));
		} catch (IOException e) {
			logd(LOG_TAG, "ServerSession.handleMessage: " + e);
			endSession();
		} catch (ParseException e) {
			logd(LOG_TAG, "ServerSession.handleMessage: " + e);
			try {
				send(reply(request, 500));
			} catch (IOException e2) {
				logd(LOG_TAG, "ServerSession.handleMessage: " + e2);
				endSession();
			}
		}
	}

	private Response setup(Request request, InetSocketAddress from) throws IOException {
		String uri = request.getRequestURI().encode();
		Track track = uri.endsWith(VIDEO_CONTROL) ? m_video : uri.endsWith(AUDIO_CONTROL) ? m_audio : null;
		Object transport = request.getHeader("Transport");
		if (track == null)
			return reply(request, 404);
		if (!(transport instanceof TransportHeaderImpl))
			return reply(request, 461);
		TransportHeaderImpl wanted = (TransportHeaderImpl) transport;
		int[] interleaved = wanted.getPortRange("interleaved");
		int[] clientPorts = wanted.getPortRange("client_port");
		TransportHeaderImpl answer;
		if (m_interleaved || interleaved != null || "TCP".equalsIgnoreCase(wanted.getLowerTransport())
				|| clientPorts == null) {
			track.interleaved = true;
			track.channel = interleaved != null ? interleaved[0] : (track == m_video ? VIDEO_CHANNEL_ID : AUDIO_CHANNEL_ID);
			answer = (TransportHeaderImpl) m_headerFactory.createTransportHeader("RTP", "AVP", "TCP", "unicast", -1, -1, -1, -1);
			answer.setParameter("interleaved", (Object) (track.channel + "-" + (track.channel + 1)));
		} else {
			if (track.sockets == null)
				track.sockets = createUDPSocketPair(null);
			if (track == m_video)
				m_videoSocketPair = track.sockets;
			else
				m_audioSocketPair = track.sockets;
			InetAddress peer = from != null ? from.getAddress() : InetAddress.getLoopbackAddress();
			track.rtpDest = new InetSocketAddress(peer, clientPorts[0]);
			track.rtcpDest = new InetSocketAddress(peer, clientPorts[1]);
			int port = track.sockets[0].getLocalAddress().getPort();
			answer = (TransportHeaderImpl) m_headerFactory.createTransportHeader("RTP", "AVP", null, "unicast",
					clientPorts[0], clientPorts[1], port, port + 1);
		}
		track.setup = true;
		if (m_sessionId == null)
			m_sessionId = String.format("%08X", RANDOM.nextInt());
		Response response = reply(request, 200);
		response.addHeader(answer);
		addSession(response);
		return response;
	}

	/** The SDP of the media named in the properties (video_format, audio_format, ...). */
	static SDPMessage describe(Properties props) throws ParseException {
		StringBuilder sdp = new StringBuilder();
		sdp.append("v=0\r\n");
		sdp.append("o=- ").append(System.currentTimeMillis()).append(" 1 IN IP4 127.0.0.1\r\n");
		sdp.append("s=Camera\r\n");
		sdp.append("c=IN IP4 0.0.0.0\r\n");
		sdp.append("t=0 0\r\n");
		media(sdp, "video", props.getProperty("video_format"), props.getProperty("video_fmtp"), "framerate",
				props.getProperty("video_framerate"), VIDEO_CONTROL);
		media(sdp, "audio", props.getProperty("audio_format"), props.getProperty("audio_fmtp"), "ptime",
				props.getProperty("audio_ptime"), AUDIO_CONTROL);
		return SDPMessage.parse(sdp.toString());
	}

	private static void media(StringBuilder sdp, String media, String format, String fmtp, String extraName,
			String extraValue, String control) {
		if (format == null)
			return;
		String payload = format.trim().split("[ \t]+")[0];
		sdp.append("m=").append(media).append(" 0 RTP/AVP ").append(payload).append("\r\n");
		sdp.append("a=rtpmap:").append(format.trim()).append("\r\n");
		if (fmtp != null)
			sdp.append("a=fmtp:").append(fmtp.trim()).append("\r\n");
		if (extraValue != null)
			sdp.append("a=").append(extraName).append(":").append(extraValue.trim()).append("\r\n");
		sdp.append("a=control:").append(control).append("\r\n");
	}

	/**
	 * Counts and forwards one packet from the source: a whole '$' frame for INTERLEAVED, else an
	 * RTP or RTCP packet of the given medium. The frame's position and limit are left as they are.
	 */
	public void sourceData(RTSPListener.RTPChannel rtpChannel, RTSPListener.ProtocolChannel protocolChannel,
			ByteBuffer frame) {
		int start = frame.position();
		int end = frame.limit();
		Track track;
		boolean rtcp;
		if (rtpChannel == RTSPListener.RTPChannel.INTERLEAVED) {
			if (end - start < 4 || frame.get(start) != '$')
				return;
			int channel = frame.get(start + 1);
			if (channel == VIDEO_CHANNEL_ID || channel == VIDEO_CHANNEL_ID + 1)
				track = m_video;
			else if (channel == AUDIO_CHANNEL_ID || channel == AUDIO_CHANNEL_ID + 1)
				track = m_audio;
			else
				return;
			rtcp = (channel & 1) == 1;
			start += 4;
		} else {
			track = rtpChannel == RTSPListener.RTPChannel.VIDEO ? m_video : m_audio;
			rtcp = protocolChannel == RTSPListener.ProtocolChannel.RTCP;
		}
		if (!rtcp && end - start >= 12)
			count(track, frame, start);
		if (m_started && !m_paused && track.setup)
			forward(track, rtcp, frame, start, end);
	}

	private void count(Track track, ByteBuffer packet, int rtp) {
		m_nRxPkts++;
		m_totalRxPkts++;
		if (track == m_video && (packet.get(rtp + 1) & 0x80) != 0)
			m_nRxFrames++;
		int seq = ((packet.get(rtp + 2) & 0xff) << 8) | (packet.get(rtp + 3) & 0xff);
		if (track.lastSeq >= 0) {
			int gap = (seq - track.lastSeq - 1) & 0xffff;
			if (gap > 0 && gap < 0x8000)
				m_nRxPktDropped += gap;
		}
		track.lastSeq = seq;
	}

	private void forward(Track track, boolean rtcp, ByteBuffer packet, int start, int end) {
		try {
			if (track.interleaved) {
				ByteBuffer out = ByteBuffer.allocate(end - start + 4);
				out.put((byte) '$').put((byte) (track.channel + (rtcp ? 1 : 0))).putShort((short) (end - start));
				out.put(slice(packet, start, end)).flip();
				getSendSocket().send(out);
			} else
				track.sockets[rtcp ? 1 : 0].sendTo(slice(packet, start, end), rtcp ? track.rtcpDest : track.rtpDest);
		} catch (IOException e) {
			logd(LOG_TAG, "ServerSession.sourceData: " + e);
		}
	}

	private static ByteBuffer slice(ByteBuffer packet, int start, int end) {
		ByteBuffer view = packet.duplicate();
		view.limit(end).position(start);
		return view;
	}

	public void resetStats() {
		m_nRxPkts = 0;
		m_nRxFrames = 0;
		m_nRxPktDropped = 0;
	}

	@Override
	public void connectEvent(Socket socket) {
		// the player's connection is accepted, not connected, by the server side
	}

	@Override
	public void disconnectEvent(Socket socket, java.io.IOException exception) {
		// the owner of the sockets ends the session when the player leaves
	}

	@Override
	public void readEvent(Socket socket, ByteBuffer buffer, InetSocketAddress remoteAddress) {
		// RTCP reports of the player on the UDP sockets are not used
		buffer.position(buffer.limit());
	}
}
