/*
 * Drives the client side of an RTSP session, either directly over the inherited Session connection
 * or tunnelled through HTTP. In tunnel mode, startClientSession sends an HTTP GET, and
 * handleHttpResponse opens a second TCP socket. connectEvent then sends an HTTP POST on it, and
 * every later RTSP request goes out base64-encoded on that socket. In both modes the chain is
 * DESCRIBE, audio SETUP if the SDP has audio, video SETUP if it has video, then PLAY. Each sender
 * records the expected reply in m_rtspState, and handleMessage uses that state to pick the next
 * request. Received media is routed to the listener by readEvent, and release() resets the state
 * and ends the session on any failure.
 */
package com.normetro.rtsp;

import com.normetro.http.HttpFactory;
import com.normetro.http.header.HeaderFactory;
import com.normetro.http.message.Message;
import com.normetro.http.message.MessageFactory;
import com.normetro.http.message.Response;
import com.normetro.http.util.Base64;
import com.normetro.mimemessage.SDPMessage;
import com.normetro.mimemessage.sdp.fields.AttributeField;
import com.normetro.mimemessage.sdp.fields.MediaDescriptionField;
import com.normetro.mimemessage.sdp.fields.SDPField;
import com.normetro.network.Socket;
import com.normetro.network.TCPSocket;
import com.normetro.rtsp.address.URIImpl;
import com.normetro.rtsp.header.ExtensionHeader;
import com.normetro.rtsp.header.SessionHeader;
import com.normetro.rtsp.header.TransportHeader;
import com.normetro.rtsp.header.impl.ExtensionHeaderList;
import com.normetro.rtsp.message.Request;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class ClientSession extends Session {
	public static final String LOG_TAG = "ClientSession";
	private static final String AUDIO = "audio";
	private static final String VIDEO = "video";
	/**
	 * User-Agent value list shared by every RTSP request; the HTTP GET and POST write the same
	 * text as literal headers instead.
	 */
	private static final List<String> USER_AGENT = new ArrayList<String>();
	static {
		 USER_AGENT.add("StreamView Applet 1.0");
	}
	/**
	 * Shared by all instances and created lazily by init(); the RTSP header factory,
	 * m_headerFactory, comes from Session.
	 */
	private static HeaderFactory m_httpHeaderFactory= null;
	private static MessageFactory m_httpMessageFactory = null;
	/**
	 * Random source for the tunnel cookie; a single static instance serves every session.
	 */
	private static final SecureRandom COOKIE_RANDOM = new SecureRandom();
	private com.normetro.core.Thread m_thread;
	private Socket m_sendSocket;
	private boolean doLog = false;
	
	enum RtspState {  
		IDLE, GET_PENDING, POST_PENDING, DESCRIBE_PENDING, 
		AUDIO_SETUP_PENDING, VIDEO_SETUP_PENDING, SETUP_COMPLETE, 
		PLAY_PENDING, PLAYING, TEARDOWN_PENDING }
	/**
	 * Tells handleMessage which reply is expected. Each sender sets it only after its send
	 * returns, and release() puts it back to IDLE.
	 */
	private RtspState m_rtspState;	
	
	private String m_videoURL, m_audioURL, m_baseURL;
	private String m_videoToken;
	/**
	 * When true, the GET socket and the POST socket together form the HTTP tunnel, and sendmessage
	 * writes RTSP requests as base64 on the POST socket.
	 */
	private boolean m_httpPOSTmode;
	/**
	 * Outgoing half of the tunnel. It is null until createPOSTconnection runs, and release()
	 * disconnects it and sets it back to null.
	 */
	private TCPSocket m_socketPOST;
	/**
	 * Same value sent in the x-sessioncookie header of both GET and POST, so the two connections
	 * carry a common identifier.
	 */
	private String m_sessionCookie;
	/**
	 * Kept because the POST is sent later from connectEvent, after the asynchronous connect
	 * completes.
	 */
	private String m_username, m_password;
	private String m_url;
	/**
	 * Set when startPlay arrives before setup finishes; a SETUP reply that reaches SETUP_COMPLETE
	 * sends PLAY and clears it.
	 */
	private boolean m_pendingStartPlay;
	/**
	 * When set, senders return early, SETUP and PLAY replies trigger a TEARDOWN, and GET or
	 * DESCRIBE replies trigger release().
	 */
	private boolean m_terminating;
	private String m_serverHost;
	private int m_serverPort;
	/**
	 * Status code and reason phrase of the last HTTP or RTSP error, or null.
	 */
	private String m_errorCodeStr;

	public ClientSession(com.normetro.core.Thread thread, Socket sendSocket, Socket recvSocket, 
			RTSPListener rtspListener, boolean interleaved, boolean httpPOSTmode,
			String serverHost, int serverPort) {
		super(thread, sendSocket, recvSocket,rtspListener);

		// Must run before sendGET or sendPOST, which use the static HTTP factories.
		init();
		
		m_thread = thread;
		// sendGET writes on m_sendSocket, so the tunnelling GET goes out on the socket passed in
		// as recvSocket.
		m_sendSocket = recvSocket;
		m_rtspState = RtspState.IDLE;
		m_interleaved = interleaved;
		m_httpPOSTmode = httpPOSTmode;
		m_socketPOST = null;
		m_sessionCookie = null;
		m_url = null;
		m_serverHost = serverHost;
		m_serverPort = serverPort;
		m_pendingStartPlay = false;
		m_errorCodeStr = null;
	}
	
	//----------------------- private methods -----------------------
	private void createPOSTconnection(String cameraAddress, int port) {
		// The POST itself is sent from connectEvent, which only acts when the state is
		// POST_PENDING. That is why the state is set here once connect returns.
		if (m_terminating)
			return;
		// Without a host there is nothing to connect to, so the session is ended.
		if (cameraAddress == null) {
			release();
			return;
		}
		try {
			m_socketPOST = new TCPSocket(m_thread, this);
			m_socketPOST.connect(null, new InetSocketAddress(cameraAddress, port));
			logd(LOG_TAG, "ClientSession.createPOSTconnection connecting to: " + m_socketPOST.getRemoteAddress());
			m_rtspState = RtspState.POST_PENDING;
		}
		catch (Exception e) {
			release();
		}
	}
	
	private String generateCookie() {
		// Builds the cookie from the decimal millisecond clock followed by the hex form of a
		// random value in [0, Integer.MAX_VALUE). For example, a random value of 255 appends "ff"
		// after the time digits.
		long val = System.currentTimeMillis();
		int rand = COOKIE_RANDOM.nextInt(Integer.MAX_VALUE);
		String cookie = Long.toString(val) + Integer.toHexString(rand);

		return cookie;
	}

	private String controlURL(String control) {
		// An absolute control value is kept unchanged. A relative one such as trackID=1 becomes
		// m_baseURL + "/trackID=1", which is why handleMessage strips a trailing slash from the
		// base first.
		return control.contains("://") ? control : m_baseURL + "/" + control;
	}
	
	protected static void init() {
		// The null checks make repeated construction reuse the first factories.
		if(m_httpHeaderFactory == null) {
			m_httpHeaderFactory = HttpFactory.getInstance().createHeaderFactory();
		}		
		if(m_httpMessageFactory == null) {
			m_httpMessageFactory = HttpFactory.getInstance().createMessageFactory();
		}	
	}


	private void release() {
		// The state is reset first, so replies that arrive after release() fall into the
		// invalid-state branch of handleMessage.
		m_rtspState = RtspState.IDLE;
		if (m_socketPOST != null) {
			// Only the log line is guarded, because the address lookups may throw; the disconnect
			// below runs regardless.
			try {
				if(m_socketPOST.isConnected()) {
					logd(LOG_TAG, "ClientSession.release: disconnecting POST socket. local: "
							+ m_socketPOST.getLocalAddress()
							+ " remote: " + m_socketPOST.getRemoteAddress());
				}
			}
			catch (Exception e) {
			}

			m_socketPOST.disconnect();
			m_socketPOST = null;
		}
		// Calls Session.endSession directly, not the override below, so endSession and release()
		// do not call each other in a loop.
		super.endSession();
	}


	//----------------------- RTSP message senders -----------------------
	private void sendAudioSetup() {
		// Audio SETUP always runs before video SETUP when the SDP lists audio, because its reply
		// supplies the session id that sendVideoSetup then reuses.
		if (m_terminating)
			return;
		try {
			Request message = new Request();
			message.setMethod("SETUP");
			message.setRequestURI(new URIImpl(m_audioURL));
			message.addHeader(m_headerFactory
					.createAcceptLanguageHeader(Locale.ENGLISH));
			message.addHeader(m_headerFactory.createCSeqHeader(m_seq++));
			// In interleaved mode the media shares the RTSP connection on two channel ids, N for
			// RTP and N+1 for RTCP; ValidChannelID accepts exactly these ids.
			if (m_interleaved) {
				TransportHeader transport = m_headerFactory.createTransportHeader(
						"RTP", "AVP", "TCP", "unicast", -1, -1, -1, -1);
				transport.setParameter("interleaved", AUDIO_CHANNEL_ID + "-" + (AUDIO_CHANNEL_ID+1)); 
				message.addHeader(transport);				
			}
			else {
				// In UDP mode a fresh socket pair is created, and its first socket's port p is
				// offered as the pair p and p+1.
				m_audioSocketPair = createUDPSocketPair(null);
				int port = m_audioSocketPair[0].getLocalAddress().getPort();
				TransportHeader transport = m_headerFactory.createTransportHeader(
						"RTP", "AVP", null, "unicast", port, port+1, -1, -1);
				message.addHeader(transport);
			}
			message.addHeader(m_headerFactory.createUserAgentHeader(USER_AGENT));
			sendmessage(message, true);
			m_rtspState = RtspState.AUDIO_SETUP_PENDING;
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}

	/**
	 * Builds the DESCRIBE that asks for SDP; the reply is handled in the DESCRIBE_PENDING branch
	 * of handleMessage.
	 */
	private void sendDescribe(String baseURL, String username, String password, String videoToken) {
		if (m_terminating)
			return;
		try {
			Request message = new Request();
			message.setMethod("DESCRIBE");
			message.setRequestURI(new URIImpl(baseURL));
			message.addHeader(m_headerFactory.createCSeqHeader(m_seq++));
			message.addHeader(m_headerFactory.createAcceptHeader("application","sdp"));
			// no Authorization header in HTTP tunnelling mode
			if (!m_httpPOSTmode)
				message.addHeader(m_headerFactory.createAuthorizationHeader(username, password));
			message.addHeader(m_headerFactory
					.createAcceptLanguageHeader(Locale.ENGLISH));
			message.addHeader(m_headerFactory.createUserAgentHeader(USER_AGENT));
			sendmessage(message, true);
			m_rtspState = RtspState.DESCRIBE_PENDING;

		} catch (Exception e) {
			e.printStackTrace();
			logd(LOG_TAG, "ClientSession.sendDescribe: " + e);
			release();
		}
	}

	private void sendGET(String cameraAddress, String username, String password, String cookie, String videoToken) {
		if (m_terminating)
			return;
		try {
			int ndx = cameraAddress.indexOf("://");
			if (ndx != -1) {
				cameraAddress = cameraAddress.substring(ndx + 3);
				ndx = cameraAddress.indexOf("/");
				if (ndx != -1)
					cameraAddress = cameraAddress.substring(ndx);
			}
			
			com.normetro.http.message.Request message = new com.normetro.http.message.Request();
			message.setMethod("GET");
			message.setRequestURI(new  com.normetro.http.address.URIImpl(cameraAddress));
			message.setHTTPVersion("HTTP/1.0");
			message.addHeader(m_httpHeaderFactory.createHeader(new String("User-Agent"), new String("StreamView Applet 1.0")));
			message.addHeader(m_httpHeaderFactory.createHeader("x-sessioncookie", cookie));
			message.addHeader(m_httpHeaderFactory.createAcceptHeader("application", "x-rtsp-tunnelled"));
			message.addHeader(m_httpHeaderFactory.createHeader("Pragma", "no-cache"));
			message.addHeader(m_httpHeaderFactory.createHeader("Cache-Control", "no-cache"));
			
			// HTTP basic authorization
			if (username != null && password != null && username.length() > 0) {
				// Both parts are trimmed before Basic encoding, so user "u" with password " p " is
				// sent as base64 of "u:p".
				String auth = username.trim() + ":" + password.trim();
				String base64 = Base64.encodeBytes(auth.getBytes());
				message.addHeader(m_httpHeaderFactory.createHeader("Authorization", "Basic " + base64));
			}

			// Unlike RTSP requests, the GET goes on m_sendSocket, not the POST socket.
			sendHTTP(m_sendSocket, message);
			
			// handleHttpResponse advances the tunnel only when it finds this state.
			m_rtspState = RtspState.GET_PENDING;
			
		} catch (Exception e) {
			e.printStackTrace();
			logd(LOG_TAG, "ClientSession.sendGET: " + e);
			release();
		}
		
	}
	
	private void sendHTTP(Socket sendSocket, Message message) throws IOException {
		if (sendSocket == null)
			throw new IOException("ClientSession.sendHTTP: null socket ");

		// A non-TCP socket ends the session and returns without throwing.
		if (sendSocket instanceof TCPSocket == false) {
			release();
			return;
		}

		TCPSocket tcpSocket = (TCPSocket)sendSocket;
		// When the socket is not connected, nothing is sent and no exception is raised.
		if(tcpSocket.isConnected()) {
			String data = "";
			String m = message.encode();
			data += m;
			
			String ipStr = tcpSocket.getRemoteAddress().getAddress().getHostAddress();
			int port = tcpSocket.getRemoteAddress().getPort();
			
			String logData = "Session.sendHTTP: len=" + data.length() + 
	                    		"\n------------ TCP Send to: " + ipStr + ":" + port + " ------------------\n";
			logi(LOG_TAG, logData);
			
			ByteBuffer dataBuffer = ByteBuffer.wrap(data.getBytes("UTF-8"));
		
			sendSocket.send(dataBuffer);
		}
	}
	
	private void sendOptions() {
		if (m_terminating)
			return;
		try {
			Request message = new Request();
			message.setMethod("OPTIONS");
			message.setRequestURI(new URIImpl(m_baseURL));
			message.addHeader(m_headerFactory.createCSeqHeader(m_seq++));
			// Sent only through sendCommand. A 200 reply is accepted silently in SETUP_COMPLETE or
			// PLAYING.
			message.addHeader(m_headerFactory.createSessionHeader(m_sessionId, -1));
			message.addHeader(m_headerFactory.createUserAgentHeader(USER_AGENT));
			sendmessage(message, true);

		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}

	private void sendPOST(String cameraAddress, String username, String password, String cookie, String videoToken) {
		if (m_terminating)
			return;
		try {
			// Same path extraction as in sendGET.
			int ndx = cameraAddress.indexOf("://");
			if (ndx != -1) {
				cameraAddress = cameraAddress.substring(ndx + 3);
				ndx = cameraAddress.indexOf("/");
				if (ndx != -1)
					cameraAddress = cameraAddress.substring(ndx);
			}
			
			com.normetro.http.message.Request message = new com.normetro.http.message.Request();
			message.setMethod("POST");
			message.setRequestURI(new  com.normetro.http.address.URIImpl(cameraAddress));
			message.setHTTPVersion("HTTP/1.0");
			message.addHeader(m_httpHeaderFactory.createHeader("User-Agent", "StreamView Applet 1.0"));
			message.addHeader(m_httpHeaderFactory.createHeader("x-sessioncookie", cookie));
			message.addHeader(m_httpHeaderFactory.createHeader("Content-Type", "application/x-rtsp-tunnelled"));
			message.addHeader(m_httpHeaderFactory.createHeader("Pragma", "no-cache"));
			message.addHeader(m_httpHeaderFactory.createHeader("Cache-Control", "no-cache"));
			message.addHeader(m_httpHeaderFactory.createHeader("Expires", "Mon, 06 Jan 1990 00:00:02 GMT"));
			
			// HTTP basic authorization
			if (username != null && password != null && username.length() > 0) {
				String auth = username.trim() + ":" + password.trim();
				String base64 = Base64.encodeBytes(auth.getBytes());
				message.addHeader(m_httpHeaderFactory.createHeader("Authorization", "Basic " + base64));
			}
			// A fixed Content-Length is declared even though no body follows here; later RTSP
			// requests are appended to this connection as base64 text by sendmessage.
			message.addHeader(m_httpHeaderFactory.createHeader("Content-Length", "32767"));

			// Written on the POST socket opened by createPOSTconnection.
			sendHTTP(m_socketPOST, message);
			
			m_rtspState = RtspState.POST_PENDING;
			
		} catch (Exception e) {
			e.printStackTrace();
			logd(LOG_TAG, "ClientSession.sendPOST: " + e);
			release();
		}
	}
	
	private void sendPlay() {
		if (m_terminating)
			return;
		try {
			Request message = new Request();
			message.setMethod("PLAY");
			// PLAY targets the aggregate base URL, not a per-track control URL.
			message.setRequestURI(new URIImpl(m_baseURL));
			message.addHeader(m_headerFactory.createAcceptLanguageHeader(Locale.ENGLISH));
			message.addHeader(m_headerFactory.createCSeqHeader(m_seq++));
			message.addHeader(m_headerFactory.createUserAgentHeader(USER_AGENT));
			message.addHeader(m_headerFactory.createSessionHeader(m_sessionId, -1));
			// Normal play time from zero with no end, meaning play from the start.
			String str = "npt=0.000000-";
			message.addHeader("Range", str);
			sendmessage(message, true);
			// The state becomes PLAYING only when the reply carries a Session header.
			m_rtspState = RtspState.PLAY_PENDING;

		} catch (Exception e) {
			e.printStackTrace();
			logd(LOG_TAG, "ClientSession.sendPlay: " + e);
			release();
		}
	}
	
	private void sendTeardown() {
		// No m_terminating check here, because this method is what handleMessage calls while
		// terminating.
		try {
			Request message = new Request();
			message.setMethod("TEARDOWN");
			message.setRequestURI(new URIImpl(m_baseURL));
			message.addHeader(m_headerFactory
					.createAcceptLanguageHeader(Locale.ENGLISH));
			message.addHeader(m_headerFactory.createCSeqHeader(m_seq++));
			message.addHeader(m_headerFactory.createUserAgentHeader(USER_AGENT));
			message.addHeader(m_headerFactory.createSessionHeader(m_sessionId, -1));
			sendmessage(message, true);
			m_rtspState = RtspState.TEARDOWN_PENDING;

		} catch (Exception e) {
			release();
		}
	}

	private void sendVideoSetup() {
		if (m_terminating)
			return;
		try {
			Request message = new Request();
			message.setMethod("SETUP");
			message.setRequestURI(new URIImpl(m_videoURL));
			message.addHeader(m_headerFactory.createCSeqHeader(m_seq++));
			// The Session header is sent only when audio SETUP ran first and supplied m_sessionId.
			if (m_audioURL != null)
				message.addHeader(m_headerFactory.createSessionHeader(m_sessionId, -1));
			if (m_interleaved) {
				TransportHeader transport = m_headerFactory.createTransportHeader(
						"RTP", "AVP", "TCP", "unicast", -1, -1, -1, -1);
				transport.setParameter("interleaved", VIDEO_CHANNEL_ID + "-" + (VIDEO_CHANNEL_ID+1)); 
				message.addHeader(transport);
			}
			else {
				m_videoSocketPair = createUDPSocketPair(null);
				int port = m_videoSocketPair[0].getLocalAddress().getPort();
				TransportHeader transport = m_headerFactory.createTransportHeader(
						"RTP", "AVP", null, "unicast", port, port+1, -1, -1);
				message.addHeader(transport);
			}
			message.addHeader(m_headerFactory.createUserAgentHeader(USER_AGENT));
			sendmessage(message, true);
			m_rtspState = RtspState.VIDEO_SETUP_PENDING;

		} catch (Exception e) {
			e.printStackTrace();
			logd(LOG_TAG, "ClientSession.sendVideoSetup: " + e);
			release();
		}
	}

	// sends directly, or base64-encoded over the POST socket in HTTP tunnelling mode
	private void sendmessage(com.normetro.rtsp.message.Message msg, boolean encodeBase64) throws IOException {
		// Outside tunnel mode, requests go through Session.send unencoded, whatever encodeBase64
		// says.
		if (m_httpPOSTmode == false) {
			super.send(msg);
			return;
		}
		
		if (m_socketPOST == null)
			throw new IOException("ClientSession.send: null POST send Socket");

		if (m_socketPOST instanceof TCPSocket == false) {
			release();
			return;
		}

		TCPSocket tcpSocket = m_socketPOST;
		// When the POST socket is not connected, the message is dropped without an error.
		if(tcpSocket.isConnected()) {
			String data = new String(msg.encode());
			String ipStr = tcpSocket.getRemoteAddress().getAddress().getHostAddress();
			int port = tcpSocket.getRemoteAddress().getPort();
			
			String logData = "Session.Tx: len=" + data.length() + " " + 
	                    		"\n------------ TCP Send to: " + ipStr + ":" + port + " ------------------\n"
	                           + data;
			logi(LOG_TAG, logData);
			
			if (encodeBase64) {
				String base64 = Base64.encodeBytes(data.getBytes(), 8);
				ByteBuffer dataBuffer = ByteBuffer.wrap(base64.getBytes("UTF-8"));
				m_socketPOST.send(dataBuffer);
			}
			else {
				ByteBuffer dataBuffer = ByteBuffer.wrap(data.getBytes("UTF-8"));
				m_socketPOST.send(dataBuffer);
			}
		}
	}
	
	//----------------------- public methods -----------------------
	public String GetErrorCode() {
		return m_errorCodeStr;
	}

	public boolean ValidChannelID(byte channelID) {
		// True for both channels of each media: the RTP id and the RTCP id one above it, as
		// requested in SETUP.
		return 	channelID == VIDEO_CHANNEL_ID || channelID == (VIDEO_CHANNEL_ID+1) ||
				channelID == AUDIO_CHANNEL_ID || channelID == (AUDIO_CHANNEL_ID+1);
	}

	@Override
	public void connectEvent(Socket socket) {
		// Only reached in tunnel mode. The POST headers must precede the base64 DESCRIBE on the
		// same socket, so this order is required.
		if (m_rtspState == RtspState.POST_PENDING) {
			sendPOST(m_url, m_username, m_password, m_sessionCookie, m_videoToken);
			// Credentials are null here because tunnel-mode authorization goes in the HTTP Basic
			// header; sendDescribe omits Authorization in this mode anyway.
			sendDescribe(m_url, null, null, m_videoToken);
		}
		else {
			logd(LOG_TAG, "ClientSession.connectEvent: wrong rtspState: " + m_rtspState);
			release();
		}
		
	}

	@Override
	public void disconnectEvent(Socket socket, IOException exception) {
		// A disconnect on any socket ends the whole session.
		release();
	}

	@Override
	public void endSession() {
		if (doLog)
			logd(LOG_TAG, "ClientSession.endSession. state=" + m_rtspState);
		// Every branch ends in release(). The SETUP_COMPLETE/PLAYING branch also catches failures
		// from release() and falls back to closing the POST socket and ending the base session.
		if ((m_rtspState == RtspState.GET_PENDING) || (m_rtspState == RtspState.DESCRIBE_PENDING) ||
				(m_rtspState == RtspState.AUDIO_SETUP_PENDING) || (m_rtspState == RtspState.VIDEO_SETUP_PENDING) ||
				(m_rtspState == RtspState.PLAY_PENDING)) {
			release();
		} else if ((m_rtspState == RtspState.SETUP_COMPLETE) || (m_rtspState == RtspState.PLAYING)) {
			try {
				release();
			}
			catch (Exception e) {
				if (m_socketPOST != null) {
					m_socketPOST.disconnect();
					m_socketPOST = null;
				}
				super.endSession();
			}
		}
		else
			release();
	}


	public void handleHttpResponse(int code, Message msg) {
		// Only a 200 received in GET_PENDING advances the tunnel; a 200 in any other state ends
		// the session.
		if (code == 200) {
			if (m_rtspState == RtspState.GET_PENDING) {
				if (m_terminating)
					release();
				else
					createPOSTconnection(m_serverHost, m_serverPort);
			}
			else {
				logd(LOG_TAG, "ClientSession.handleHttpResponse in invalid rtspState: " + m_rtspState);
				endSession();
			}
		}
		else {
			// Any other status is recorded as code plus reason phrase, for example "401
			// Unauthorized", and the session is released.
			Response response = (Response) msg;
			m_errorCodeStr = Integer.valueOf(code).toString();
			m_errorCodeStr = m_errorCodeStr + " " + response.getReasonPhrase();
			logd(LOG_TAG, "ClientSession.handleHttpResponse. release() due to " + m_errorCodeStr);
			release();
		}
	}
	   
    public void handleMessage(com.normetro.rtsp.message.Message message) {
    	try {
	    	// Requests sent by the server are ignored.
	    	if (message instanceof Request) {
	    	}
	    	else {
	        	com.normetro.rtsp.message.Response response = (com.normetro.rtsp.message.Response)message;
	
	        	if (response.getStatusCode() == 200) {
	        		if (m_rtspState == RtspState.DESCRIBE_PENDING) {
	        			if (m_terminating)
	        				release();
	        			else {
		        			// The reply must carry Content-Base. A value ending in "/" loses that
		        			// slash, so controlURL does not produce a double slash.
		        			ExtensionHeaderList baseHeader = (ExtensionHeaderList)response.getHeader("Content-Base");
		        			m_baseURL = ((ExtensionHeader)baseHeader.getFirst()).getValue().trim();
		        			if (m_baseURL.endsWith("/"))
		        				m_baseURL = m_baseURL.substring(0, m_baseURL.length() - 1);
		    				
		        			// A fresh Properties object per DESCRIBE, so values from an earlier
		        			// description do not carry over.
		        			m_properties = new Properties();
		        			
		        			SDPMessage mimeContent = (SDPMessage)response.getMIMEContent();
		        			List<SDPMessage.MediaDescription>descs = mimeContent.getMediaDescriptions();
		        			for (SDPMessage.MediaDescription md : descs) {
		        				String media = null;
		        				List<SDPField>mediaFields = md.getFields("m");
		        				// Takes the first m field whose media is video or audio. If there
		        				// is none, media keeps the last value seen, and the attribute
		        				// branches below match nothing.
		        				for (SDPField field : mediaFields) {
		        					media = ((MediaDescriptionField)field).getMedia();
		        					if ((media.equals(VIDEO)) || (media.equals(AUDIO)))
		        						break;
		        				}
		        				
		        				// Maps control to the per-media URL, and fmtp, ptime, framerate
		        				// and rtpmap to keys such as video_fmtp or audio_ptime. ptime is
		        				// kept only for audio and framerate only for video.
		        				List <SDPField>attFields = md.getFields("a");             		      		
		        	        	for (SDPField field : attFields) {
		        	        		AttributeField f = (AttributeField)field;
		        	        		String attrField = f.getAttributeField();
		        	        		if (attrField.equals("control")) {
		        	        			if (media.equals(VIDEO))
		        	        				m_videoURL = controlURL(f.getParsedAttributeValue().encode());
		        	        			else if (media.equals(AUDIO))
		        	        				m_audioURL = controlURL(f.getParsedAttributeValue().encode());
		        	        		}
		        	        		else if (attrField.equals("fmtp")) {
		        	        			if (media.equals(VIDEO))
		        	        				m_properties.put("video_fmtp", f.getParsedAttributeValue().encode());
		        	        			else if (media.equals(AUDIO))
		        	        				m_properties.put("audio_fmtp", f.getParsedAttributeValue().encode());	        				
		        	        		}
		        	        		else if (attrField.equals("ptime")) {
		        	        			if (media.equals(AUDIO))
		        	        				m_properties.put("audio_ptime", f.getParsedAttributeValue().encode());
		        	        		}
		        	        		else if (attrField.equals("framerate")) {
		        	        			if (media.equals(VIDEO))
		        	        				m_properties.put("video_framerate", f.getParsedAttributeValue().encode());
		        	        		}
		        	        		else if (attrField.equals("rtpmap")) {
		        	        			if (media.equals(VIDEO))
		        	        				m_properties.put("video_format", f.getParsedAttributeValue().encode());
		        	        			else if (media.equals(AUDIO))
		        	        				m_properties.put("audio_format", f.getParsedAttributeValue().encode());
		        	        		}
		        	        	}
		        			}	
		        			// The listener gets the SDP properties before any SETUP is sent.
		        			m_listener.sdpAttributesParsed(m_properties);
		        			// and setup
		        			if (m_audioURL != null)
		        				sendAudioSetup();
		        			else if (m_videoURL != null)
		        				sendVideoSetup();
		        			else
		        				release(); // no media to set up
		        			// Runs after the first SETUP is sent, or after release() when neither
		        			// control URL was found.
		        			if (m_listener != null)
		        				m_listener.rtspSessionDescriptionAvailable(this);
	        			}
	        		}
	        		else if (m_rtspState == RtspState.AUDIO_SETUP_PENDING) {
	        			// A reply that arrives while terminating turns into TEARDOWN instead of
	        			// the next step.
	        			if (m_terminating)
	        				sendTeardown();
	        			else {
			        		// The session id is read from the audio reply. When a video SETUP
			        		// follows, it joins that session and the timeout comes from the video
			        		// SETUP reply.
			        		if (m_videoURL != null) {
			        			SessionHeader sessionHeader = (SessionHeader) response.getHeader("Session");
			        			m_sessionId = sessionHeader.getSessionId();
			        			sendVideoSetup();
			        		}
			        		else {
				        		SessionHeader sessionHeader = (SessionHeader) response.getHeader("Session");
				        		m_sessionId = sessionHeader.getSessionId();
				        		// With audio only, the timeout comes from this reply and setup
				        		// ends here.
				        		m_sessionTimeout = sessionHeader.getTimeout();
				        		m_rtspState = RtspState.SETUP_COMPLETE;
				        		m_listener.rtspSessionSetupCompleted(this);
				        		// Plays at once if startPlay was called during setup.
				        		if (m_pendingStartPlay) {
				        			sendPlay();
				        			m_pendingStartPlay = false;
				        		}
			        		}
	        			}
	        		}
	        		else if (m_rtspState == RtspState.VIDEO_SETUP_PENDING) {
	        			if (m_terminating)
	        				sendTeardown();
	        			else {
		        			SessionHeader sessionHeader = (SessionHeader) response.getHeader("Session");
		        			m_sessionId = sessionHeader.getSessionId();
		                    m_sessionTimeout =  sessionHeader.getTimeout();
		                    m_rtspState = RtspState.SETUP_COMPLETE;
		                    m_listener.rtspSessionSetupCompleted(this);
		                    if (m_pendingStartPlay) {
		                    	sendPlay();
		                    	m_pendingStartPlay = false;
		                    }
	        			}
	        		}
	        		else if (m_rtspState == RtspState.PLAY_PENDING) {
	                    if (m_terminating)
	        				sendTeardown();
	                    else {
		                    // Without a Session header the state stays PLAY_PENDING and no start
		                    // is reported.
		                    SessionHeader sessionHeader = (SessionHeader) response.getHeader("Session");
		                    if (sessionHeader == null)
		                    	return;
		                    m_sessionId = sessionHeader.getSessionId();
		                    m_sessionTimeout =  sessionHeader.getTimeout();
		                    m_rtspState = RtspState.PLAYING;
		                    m_listener.rtspSessionStarted(this);
	                    }
	                }
	        		else if (m_rtspState == RtspState.TEARDOWN_PENDING) {
	        			// The teardown reply completes shutdown.
	        			release();
	        		}
	        		else if ((m_rtspState == RtspState.PLAYING) ||
	        				(m_rtspState == RtspState.SETUP_COMPLETE)) { //SPEC: can receive OPTION response when in SETUP_COMPLETE state
	        		}
	        		else
	        			logd(LOG_TAG, "ClientSession.handleMessage: rx message in invalid state: " + m_rtspState);
	        	}
	        	else { //handle error codes here
	        		// Every non-200 RTSP status is stored for GetErrorCode and ends the session.
	        		logd(LOG_TAG, "ClientSession.handleMessage: RTSP error: [" +
	        				response.getStatusCode() + ", " + response.getReasonPhrase() + "]");
	    			m_errorCodeStr = Integer.valueOf(response.getStatusCode()).toString();
	    			m_errorCodeStr = m_errorCodeStr + " " + response.getReasonPhrase();
	        		release();
	        	}
	    	}
    	}
    	catch (Exception e) {
    		// Any failure while handling a reply, such as a cast or a missing header, ends the
    		// session.
    		release();    		
    	}
    }
    
    @Override
    public void readEvent(Socket socket, ByteBuffer byteBuffer,
            InetSocketAddress remoteAddress) {
                       				
		// Data on the POST socket is ignored; tunnelled replies arrive on the other connection.
		if (m_socketPOST == socket)
			return;

		if (m_listener != null) {
			RTSPListener.RTPChannel rtpChannel;
			RTSPListener.ProtocolChannel protocolChannel = null;
			// Interleaved data gets no protocol channel, so the listener must separate RTP from
			// RTCP itself.
			if (m_interleaved)
				rtpChannel = RTSPListener.RTPChannel.INTERLEAVED;
			else {
				// In each UDP pair, index 0 carries RTP and index 1 carries RTCP; data from an
				// unknown socket is dropped.
				if (socket == m_audioSocketPair[0]) {
					rtpChannel = RTSPListener.RTPChannel.AUDIO;
					protocolChannel = RTSPListener.ProtocolChannel.RTP;
				}
				else if (socket == m_audioSocketPair[1]) {
					rtpChannel = RTSPListener.RTPChannel.AUDIO;
					protocolChannel = RTSPListener.ProtocolChannel.RTCP;
				}
				else if (socket == m_videoSocketPair[0]) {
					rtpChannel = RTSPListener.RTPChannel.VIDEO;
					protocolChannel = RTSPListener.ProtocolChannel.RTP;
				}
				else if (socket == m_videoSocketPair[1]) {
					rtpChannel = RTSPListener.RTPChannel.VIDEO;
					protocolChannel = RTSPListener.ProtocolChannel.RTCP;
				}
				else
					return;
			}
			m_listener.rtspData(this, rtpChannel, protocolChannel, byteBuffer);
		}
    }

	/**
	 * Only the method name of msg is used. OPTIONS, PAUSE and PLAY are recognised, and any other
	 * method is ignored.
	 */
	public void sendCommand(Request msg) {
		if (m_terminating)
			return;
		try {
			String cmd = msg.getMethod();
			if (cmd.equals("OPTIONS"))
				sendOptions();	
			else if (cmd.equals("PAUSE")) {
				Request message = new Request();
				message.setMethod("PAUSE");
				message.setRequestURI(new URIImpl(m_baseURL));
				message.addHeader(m_headerFactory.createCSeqHeader(m_seq++));
				message.addHeader(m_headerFactory.createSessionHeader(m_sessionId, -1));
				message.addHeader(m_headerFactory.createUserAgentHeader(USER_AGENT));
				sendmessage(message, true);
				// The state returns to SETUP_COMPLETE without waiting for the PAUSE reply, so the
				// next startPlay sends PLAY right away.
				m_rtspState = RtspState.SETUP_COMPLETE;
			}
			else if (cmd.equals("PLAY"))
				startPlay();
		}
    	catch (Exception e) {
    		e.printStackTrace();
    		release();
    	}
	}

	public void startClientSession(String inputURL, String username,
			String password, String videoToken) {
		// Clears any error from an earlier attempt.
		m_errorCodeStr = null;
		if (m_httpPOSTmode) {
			// Stores the URL, credentials and token because connectEvent needs them after the POST
			// socket connects.
			m_sessionCookie = generateCookie();
			m_url = inputURL;
			m_username = username;
			m_password = password;
			m_videoToken = videoToken;
			sendGET(inputURL, username, password, m_sessionCookie, m_videoToken);
		}
		else {
			m_videoToken = videoToken;
			sendDescribe(inputURL, username, password, videoToken);
		}
	}
	
	public void startPlay() {
		// Play is already under way or the session is closing, so the request is dropped and any
		// deferred play is cancelled.
		if ((m_rtspState == RtspState.PLAY_PENDING) || (m_rtspState == RtspState.TEARDOWN_PENDING)) {
		    m_pendingStartPlay = false;
		    if (doLog)
		    	logd(LOG_TAG, "ClientSession.startPlay() error. state=" + m_rtspState);
		}
		else if (m_rtspState == RtspState.PLAYING) {
		}
		else if ((m_rtspState == RtspState.AUDIO_SETUP_PENDING) || (m_rtspState == RtspState.VIDEO_SETUP_PENDING)) {
			// Deferred until a SETUP reply reaches SETUP_COMPLETE, where handleMessage checks the
			// flag.
			m_pendingStartPlay = true;
			if (doLog)
				logd(LOG_TAG, "ClientSession.startPlay() waiting for setup complete. state=" + m_rtspState);
		}
		else if (m_rtspState == RtspState.SETUP_COMPLETE) 
			sendPlay();
		else {
			// The remaining states (IDLE, GET, POST or DESCRIBE pending) also defer play until
			// setup finishes.
			m_pendingStartPlay = true;
			if (doLog)
				logd(LOG_TAG, "ClientSession.startPlay() waiting for setup complete. state=" + m_rtspState);
		}
	}

	public boolean waiting4HTTPresponse() {
		// True only while the tunnel's GET reply is outstanding.
		return ((m_httpPOSTmode == true) && (m_rtspState == RtspState.GET_PENDING));
	}
}
