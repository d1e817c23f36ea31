package com.normetro.rtsp;

import com.normetro.rtsp.message.Request;

import java.nio.ByteBuffer;
import java.util.Properties;

/**
 * Events of an RTSP {@link Session}, all delivered on the session's loop thread.
 */
public interface RTSPListener {
	/** Media channel of a packet: audio or video over UDP, or a '$' frame on the RTSP connection. */
	enum RTPChannel {
		AUDIO, VIDEO, INTERLEAVED
	}

	/** RTP or RTCP; null for interleaved frames, whose channel byte tells. */
	enum ProtocolChannel {
		RTP, RTCP
	}

	void rtspData(Session session, RTPChannel rtpChannel, ProtocolChannel protocolChannel, ByteBuffer data);

	void rtspSessionCommandReceived(Session session, Request request);

	void rtspSessionDescriptionAvailable(Session session);

	void rtspSessionDescriptionNeeded(Session session);

	void rtspSessionEnded(Session session);

	void rtspSessionSetupCompleted(Session session);

	void rtspSessionStarted(Session session);

	void sdpAttributesParsed(Properties properties);
}
