/*
 * Relays an RTSP stream from a remote source to a player that connects to a loopback port on this
 * device. start() opens the loopback listener and, directly or from a polling timer, an outgoing
 * TCP or SSL connection on which connectEvent builds the ClientSession. The player reaches the
 * ServerSession either with plain RTSP or through a pair of HTTP GET and POST tunnel sockets that
 * carry Base64 RTSP. readEvent routes each buffer by comparing its socket with the stored sessions
 * and tunnels, and processRtspBuffer splits it into '$'-framed media packets and text RTSP
 * messages. The RTSPListener callbacks relay commands and session descriptions between the two
 * sessions, and a stats timer reports throughput, while the disconnect and timer handlers retry
 * the outgoing side or report errors; stop() ends all of it and silences callbacks.
 */
package com.elnotra.module.vpm.bridge;

import android.util.Log;

import com.normetro.core.Timer;
import com.normetro.core.TimerListener;
import com.normetro.http.util.Base64;
import com.normetro.network.ListenSocket;
import com.normetro.network.ListenSocketListener;
import com.normetro.network.Socket;
import com.normetro.network.SocketListener;
import com.normetro.network.TCPSocket;
import com.normetro.rtsp.ClientSession;
import com.normetro.rtsp.RTSPListener;
import com.normetro.rtsp.ServerSession;
import com.normetro.rtsp.Session;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * The same instance is handed to every socket, listener, timer and session created here, so each
 * event handler tells its sources apart by comparing the event's socket, timer or session with the
 * fields below.
 */
public class BridgeTransport implements TimerListener, ListenSocketListener, SocketListener, RTSPListener {

	private static final String TAG = "BridgeTransport";
	/**
	 * Event thread passed to every socket, timer and session this class creates.
	 */
	private com.normetro.core.Thread thread;
	private ListenSocket localListener;
	private String url, host, username, password, streamId, label, authParam;
	private StreamCallback callback;
	/**
	 * Local player's HTTP tunnel halves; the POST socket carries Base64 RTSP in and is paired with
	 * the GET socket when the server session is built.
	 */
	private HttpSession2 getTunnel, postTunnel;
	/**
	 * localPort is the loopback port the player connects to, in the range 5540 to 6339 when bound.
	 */
	private int port, localPort;
	private Timer statsTimer;
	private Timer listenTimer;
	/**
	 * timerEvent opens the outgoing connection on a listenTimer tick only while this flag is true;
	 * start() clears it.
	 */
	boolean listenPending;
	private Timer setupTimer;
	private ClientSession clientSession;
	private ServerSession serverSession;

	private boolean debugEnabled = false;

	/**
	 * bytesRead, readCount and maxBufferSize count input per stats window and are cleared by
	 * resetStats.
	 */
	private int bytesRead;
	private int readCount;
	private int maxBufferSize;

	/**
	 * Sum of interleaved frame sizes including their 4-byte headers for the current window; feeds
	 * the Kbps figure.
	 */
	private int mediaBytes;
	private int packetCount;
	private int jumpCount;
	/**
	 * Start of the current stats window; fps and Kbps are divided by the milliseconds since this
	 * time.
	 */
	private Date startTime;
	private boolean clientConnected;
	private boolean serverConnected;
	private boolean useHttpGet;
	private boolean paused;
	private boolean reconnecting;
	/**
	 * Reconnect attempts still allowed; refilled to maxRetries each time the client session starts
	 * and zeroed by stop().
	 */
	private int retriesLeft;
	/**
	 * Consecutive stats windows under 5 fps; decides when the status shows the error marker
	 * instead of numbers.
	 */
	private int stallCount;
	private int dropCount;
	/**
	 * Time of the last drop-triggered reconnect; timerEvent waits at least 60 seconds after it
	 * before another.
	 */
	private Date lastReconnectTime;
	/**
	 * Counts reconnect() attempts for the life of this object; once it reaches maxRetries,
	 * reconnect reports an error instead of retrying.
	 */
	private int reconnectCount;
	/**
	 * In single-stream mode, makes rtspSessionSetupCompleted report the play URL only once per
	 * start.
	 */
	private boolean setupCompleted;
	/**
	 * When true, most teardown paths drop references to the server session and tunnels without
	 * ending or disconnecting them.
	 */
	private boolean singleStream;
	/**
	 * Text from an earlier read that did not yet form a complete RTSP message; handleRtsp prepends
	 * it to the next chunk.
	 */
	private String partialData;
	/**
	 * Set by stop() and cleared by start(); while set, status and error callbacks are suppressed.
	 */
	private boolean stopped;
	private String urlPath;
	/**
	 * Optional forwarding proxy; when present and not in HTTP GET mode, the outgoing socket
	 * connects to its local endpoint instead of host:port.
	 */
	private FwdProxyControl portMapper;
	private HashMap<String, String> strings;

	/**
	 * Connection monitor parameters
	 */
	private final int idleTimeoutMs = 60 * 1000;
	/**
	 * Delay of setupTimer; if either side is not connected when it fires, a timeout error is
	 * reported.
	 */
	private final int connectTimeoutMs = 50 * 1000;
	private final int statsIntervalMs = 60 * 1000; // frequency of calculating
	// stream stats
	private final int maxRetries = 3;
	/**
	 * With integer division maxStalls / 2 is 2, so the status error marker appears on stall counts
	 * 2, 4, 6 and so on.
	 */
	private final int maxStalls = 5;
	private final int rtspTimeoutMs = 15 * 1000;
	/**
	 * Width of the random port choice starting at 5540, matching the fallback scan from 5540 to
	 * 6339.
	 */
	private final int portRange = 800;

	/**
	 * Only stores state; no socket, listener or timer exists until start() is called.
	 */
	public BridgeTransport(com.normetro.core.Thread thread, StreamCallback callback, String id, String label,
			HashMap<String, String> _strings) {
		this.thread = thread;
		this.callback = callback;
		this.streamId = id;
		this.label = label;
		this.strings = _strings;
		this.localListener = null;
		this.localPort = 0;

		this.portMapper = null;
		this.getTunnel = null;
		this.postTunnel = null;
		this.clientSession = null;
		this.serverSession = null;
		this.url = null;
		this.statsTimer = null;
		this.listenTimer = null;
		this.listenPending = false;
		this.clientConnected = false;
		this.serverConnected = false;
		this.paused = false;
		this.reconnecting = false;
		this.setupTimer = null;
		this.retriesLeft = maxRetries;
		this.stallCount = 0;
		this.dropCount = 0;
		// Set to now so a drop-triggered reconnect cannot follow within a minute of construction.
		this.lastReconnectTime = new Date();
		this.reconnectCount = 0;
		this.setupCompleted = false;
		this.singleStream = false;
		this.partialData = null;
		this.stopped = false;

	}

	/**
	 * Parses HTTP responses arriving on the client socket while the client session awaits one,
	 * decoding the remaining bytes with the platform charset. The position is set to the parser's
	 * consumed character count. Only Response messages on the current client receive socket are
	 * passed on, with their status code; parse and handler exceptions are swallowed.
	 */
	private void handleHttpGetResponse(Socket socket, InetSocketAddress address, ByteBuffer buffer) {
		String data = new String(buffer.array(), buffer.position(), (buffer.limit() - buffer.position()));
		String message = "\n------------ Received from: " + address.getAddress().getHostAddress() + ":"
				+ address.getPort() + " ------------------\n" + data;
		if (debugEnabled)
			new StringBuilder("BridgeTransport.handleHttpGETresponse: ").append(message);
		com.normetro.http.MessageParser parser = new com.normetro.http.MessageParser();
		try {
			List<com.normetro.http.message.Message> messages = parser.parseStream(data, true);
			buffer.position(parser.getCharsConsumed());
			if (messages != null) {
				if (clientSession != null && clientSession.getRecvSocket() == socket) {
					if (debugEnabled)
						new StringBuilder("BridgeTransport.handleHttpGETresponse: Got messages: ")
								.append(messages.size()).append(", consumed: ").append(parser.getCharsConsumed());
					for (com.normetro.http.message.Message msg : messages) {
						if (msg instanceof com.normetro.http.message.Response) {
							com.normetro.http.message.Response resp = (com.normetro.http.message.Response) msg;

							clientSession.handleHttpResponse(resp.getStatusCode(), msg);
						}
					}

				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Parses text RTSP messages starting at the buffer position, reading at most 1600 bytes and
	 * prepending partialData. pos holds the prefix length so the advance covers only new bytes:
	 * with a 10-character prefix and 50 characters consumed, the position moves 40. Messages go to
	 * the client session if this is its receive socket, else to a new ServerSession when
	 * allowServer is set, else to an existing server session on this socket; otherwise an
	 * IOException reaches processRtspBuffer.
	 */
	private void handleRtsp(Socket socket, InetSocketAddress address, ByteBuffer buffer, boolean allowServer,
			boolean base64encoded) throws Exception {

		int maxStartSize = 1600;
		int pos = 0;

		int size = Math.min(maxStartSize, buffer.limit() - buffer.position());

		String data = null;

		if (partialData != null) {
			data = partialData + new String(buffer.array(), buffer.position(), size);
			pos = partialData.length();
			if (debugEnabled)
				new StringBuilder("BridgeTransport.handleRTSP pre-pend partial data:").append(partialData);

		} else
			data = new String(buffer.array(), buffer.position(), size);
		// Cleared before parsing; set again below only when nothing could be consumed.
		partialData = null;

		List<com.normetro.rtsp.message.Message> messages = null;
		String output = data;
		if (base64encoded) {
			new StringBuilder(
					"BridgeTransport.handleRTSP:\n------------ Received Base64 Encoded data from: ")
					.append(address.getAddress().getHostAddress()).append(":");
			// In Base64 mode the whole chunk is decoded and parsed as one text.
			output = new String(Base64.decode(data));
		}

		com.normetro.rtsp.MessageParser parser = new com.normetro.rtsp.MessageParser();
		try {
			messages = parser.parseStream(output);
		} catch (ParseException ex) {
			// Unparsable text is skipped up to the next '$' frame marker, or to the end of the
			// buffer.
			jumpToData(buffer);
			return;
		}

		if (parser.getCharsConsumed() > 0) {
			int bytesConsumed = -1;
			if (base64encoded)
				bytesConsumed = data.length();
			else {
				bytesConsumed = parser.getCharsConsumed();
				String message = "\n------------ Received from: " + address.getAddress().getHostAddress() + ":"
						+ address.getPort() + " ------------------\n"
						+ output.substring(0, bytesConsumed);
				if (debugEnabled)
					new StringBuilder("BridgeTransport.handleRTSP: ").append(message);
			}

			buffer.position(buffer.position() + bytesConsumed - pos);

			if (messages != null) {
				if (debugEnabled)
					new StringBuilder("BridgeTransport.handleRTSP: Got messages: ").append(messages.size())
							.append(", consumed: ").append(bytesConsumed);

				for (com.normetro.rtsp.message.Message msg : messages) {
					if (clientSession != null && clientSession.getRecvSocket() == socket) {
						clientSession.handleMessage(msg);
					} else if (allowServer) {
						// A new ServerSession, using this socket in both roles, is created for
						// each message handled on this path.
						serverSession = new ServerSession(thread, socket, socket, this, false);
						serverSession.handleMessage(msg, address);
					} else if (serverSession != null && serverSession.getRecvSocket() == socket) {
						serverSession.handleMessage(msg, address);
					} else
						throw new IOException("handleRTSP: no existing session to handle packet err!");
				}
			}
		} else // Didn't consume any data
		{
			// Nothing parsed: with more than 1600 bytes waiting, the position is first moved
			// toward the next '$'.
			if (buffer.remaining() > 1600)
				jumpToData(buffer);

			if (data != null && data.length() > 0) {
				// The chunk is kept in partialData and the position moves past its new bytes, so
				// the next call re-parses it with more input appended.
				buffer.position(buffer.position() + data.length() - pos);
				partialData = data;
				if (debugEnabled)
					new StringBuilder("BridgeTransport.handleRTSP: save partialdata len:").append(
							partialData.length());
			}
		}

	}

	/**
	 * Handles the first HTTP request of a tunnel connection from the player. GET creates the GET
	 * tunnel; POST needs an existing GET tunnel with the same session cookie, then builds a
	 * ServerSession and passes the rest of the POST buffer to processRtspBuffer as Base64 RTSP. An
	 * exception tears down both tunnels unless newConnection is set.
	 */
	private void handleServerHttp(Socket socket, ByteBuffer buffer, InetSocketAddress address, boolean newConnection) {
		String data = new String(buffer.array(), buffer.position(), (buffer.limit() - buffer.position()));
		String message = "\n------------ Received from: " + address.getAddress().getHostAddress() + ":"
				+ address.getPort() + " ------------------\n" + data;
		if (debugEnabled)
			new StringBuilder("BridgeTransport.handleServerHTTP: ").append(message);
		com.normetro.http.MessageParser parser = new com.normetro.http.MessageParser();
		try {
			List<com.normetro.http.message.Message> messages = parser.parseStream(data, true);
			// Moves the position to the parser's consumed character count, so the RTSP handling
			// below starts after the HTTP headers.
			buffer.position(parser.getCharsConsumed());
			if (messages != null) {
				if (debugEnabled)
					new StringBuilder("BridgeTransport.handleServerHTTP: Got messages: ").append(messages.size())
							.append(", consumed: ").append(parser.getCharsConsumed());

				// only the first message is handled
				Iterator<com.normetro.http.message.Message> iterator = messages.iterator();
				if (iterator.hasNext()) {
					com.normetro.http.message.Message msg = iterator.next();
					if (msg instanceof com.normetro.http.message.Request) {
						com.normetro.http.message.Request req = (com.normetro.http.message.Request) msg;
						if (req.getMethod().equals("GET")) {
							if (newConnection)
								getTunnel = new HttpSession2(thread, socket);

							getTunnel.handleRequest(msg);
						} else if (req.getMethod().equals("POST")) {
							if (newConnection) {
								if (getTunnel == null)
									throw new IOException("HTTP GET connection not established.");
								postTunnel = new HttpSession2(thread, socket);
								postTunnel.handleRequest(msg);
								if (postTunnel.getSessionCookie().equals(getTunnel.getSessionCookie())) {
									// The POST socket, which readEvent later matches as the
									// session's receive socket, is paired with the GET tunnel's
									// socket.
									serverSession = new ServerSession(thread, socket, getTunnel.getSocket(), this, false);
									// could contain RTSP packets
									processRtspBuffer(socket, address, buffer, false, true);

								} else
									throw new IOException("HTTP GET connection not established.");
							}

						} else {
							if (debugEnabled)
								new StringBuilder("BridgeTransport.handleServerHTTP: Unknown method: ").append(req
										.getMethod());
							throw new IOException("Unknown method");
						}
					}
				}
			}
		} catch (Exception ex) {
			if (!newConnection) {
				if (getTunnel != null) {
					if (!this.singleStream)
						getTunnel.disconnect();
					getTunnel = null;
				}
				if (postTunnel != null) {
					if (!this.singleStream)
						postTunnel.disconnect();
					postTunnel = null;
				}
			}
		}
	}

	/**
	 * Without a client session no channel is valid, so no interleaved frame is accepted before the
	 * outgoing session exists.
	 */
	private boolean isValidChannel(byte channel) {
		if (clientSession != null)
			return clientSession.ValidChannelID(channel);
		else
			return false;
	}

	/**
	 * Advances the position to the next '$' (byte 36), which starts an interleaved frame; returns
	 * true with the position on it, or false with the buffer used up. It always moves at least one
	 * byte; with more than 20000 bytes remaining it skips all but the last 1600, for example 25000
	 * remaining gives a jump of 23400.
	 */
	private boolean jumpToData(ByteBuffer buffer) {
		boolean foundData = false;

		jumpCount++;
		byte b = -1;
		int jumpSize = 1;

		if (buffer.remaining() > 20000) {
			jumpSize = buffer.remaining() - 1600;
			new StringBuilder("BridgeTransport.jumpToData: jumped ").append(jumpSize).append(
					" since bufsize=").append(buffer.remaining());
		}

		int pos1 = buffer.position() + jumpSize;
		if (pos1 < buffer.limit()) {
			buffer.position(pos1);
			while (buffer.hasRemaining()) {
				b = buffer.get();
				if (36 == b) {
					break; // found data channel
				}
			}

			if (b == 36) {
				// Found data channel, move back 1 byte in buffer
				buffer.position(buffer.position() - 1);
				foundData = true;
			}
		} else {
			// The jump would pass the limit, so the whole rest of the buffer is dropped.
			buffer.position(buffer.limit());
		}

		return foundData;

	}

	/**
	 * Splits a received buffer into interleaved media frames and RTSP text. A frame is '$', a
	 * channel byte and a big-endian 16-bit length followed by the payload; frames are passed to
	 * the callback and the client session, invalid ones skipped with jumpToData, and anything else
	 * goes to handleRtsp. An exception disconnects the socket when allowServer is false, except in
	 * single-stream mode, where only the client receive socket is closed and the server session is
	 * kept.
	 */
	private void processRtspBuffer(Socket socket, InetSocketAddress address, ByteBuffer buffer, boolean allowServer,
			boolean base64encoded) {
		try {
			readCount++;
			bytesRead += buffer.remaining();
			if (buffer.remaining() > maxBufferSize)
				maxBufferSize = buffer.remaining();
			int temprxIndex = -1;
			// Decremented on every loop pass, so after five passes a failed or further skip ends
			// processing of this buffer.
			int cautiousLen = 5;
			int cautiousBufferSize = 30000;

			// More than 4 bytes are needed because the frame header bytes at offsets 1 to 3 are
			// read with absolute gets.
			while (buffer.remaining() > 4) {
				cautiousLen--;
				// Over 30000 bytes waiting: skips ahead rather than parsing everything, stopping
				// when no marker is found or the pass budget is spent.
				if (buffer.remaining() > cautiousBufferSize) {
					new StringBuilder("BridgeTransport.handleRTSP: buffer becoming full. Jump ahead. remaining=")
							.append(buffer.remaining());
					if (temprxIndex < 0)
						temprxIndex = buffer.position();

					if (!jumpToData(buffer) || cautiousLen <= 0) { // no data found after jumptodata, return from current packet
						break;
					} else {
						continue; // good data may be after this part
					}
				}

				int prevPos = buffer.position();
				if (buffer.get(prevPos) == 36) {
					int len1 = buffer.get(prevPos + 2) & 0xFF;
					int len0 = buffer.get(prevPos + 3) & 0xFF;
					// Example: length bytes 0x05 and 0xDC give 1500, so the whole frame spans 1504
					// bytes.
					int payloadLength = len1 << 8;
					payloadLength += len0;

					// If payload length is correct and channel ID is valid

					if (payloadLength <= 1600 && payloadLength > 0 && isValidChannel(buffer.get(prevPos + 1))) {
						int avail = buffer.limit() - prevPos;
						if (avail >= (payloadLength + 4)) {

							if (temprxIndex >= 0) {
								temprxIndex = -1; // reset skip flag
							}

							int orgLimit = buffer.limit();
							int endOfUdpPacket = prevPos + payloadLength + 4;

							// Limits the buffer to exactly this frame while the callback and the
							// client session read it; the position is then set past the frame
							// explicitly, whatever the readers did with it.
							buffer.limit(endOfUdpPacket);

							if (clientSession != null) {
								packetCount++;
								mediaBytes += (payloadLength + 4);
								if (callback != null)
									callback.onPacket(socket, buffer, address);
								clientSession.readEvent(socket, buffer, address);
							}
							buffer.limit(orgLimit);

							buffer.position(endOfUdpPacket);
							continue;
						} else // Packet length is correct but the rest of the data has not arrived yet
						{
							// Incomplete frame: it is left for a later read, except when it starts
							// at zero and the buffer spans its full capacity, where it could never
							// complete, so it is skipped.
							if (buffer.position() == 0 && buffer.limit() == buffer.capacity()) {

								jumpToData(buffer);
							}
							break;
						}
					}

					// error...... skip to next data
					new StringBuilder("BridgeTransport.handleRTSP: invalid media @ pos:").append(
							prevPos).append("/").append(buffer.limit()).append(" chanID: ").append(buffer.get(prevPos + 1));

					// Remembers where skipping began; reset once a valid complete frame is found.
					if (temprxIndex < 0)
						temprxIndex = prevPos;

					if (!jumpToData(buffer) || cautiousLen <= 0) {
						break; // no data found after jump, return from current packet

					} else {

						continue;
					}
				}

				// Bytes not starting with '$' are parsed as text RTSP, such as replies from the
				// camera or requests from the player.
				handleRtsp(socket, address, buffer, allowServer, base64encoded);

			} // end of while
		} catch (Exception e) {
			Log.e(TAG, "BridgeTransport.handleRTSP caught: " + e);
			if (!allowServer) {
				e.printStackTrace();
				if (serverSession != null)
					if (!this.singleStream)
						serverSession.endSession();

				if (!this.singleStream)
					socket.disconnect();
				else if (clientSession != null && clientSession.getRecvSocket() == socket)
					socket.disconnect();
			}
		}

	}

	/**
	 * Reports a status line through onStreamUrl unless stopped.
	 */
	private void notifyStatus(String status) {
		if (stopped)
			return;

		callback.onStreamUrl(status);

	}

	/**
	 * Turns a disconnect into a user message unless stopped or reconnecting. Before the client
	 * session connected, an error code containing 401 gives an authorization message, 406 a retry
	 * message, any other code the privacy-mode message, and null a generic failure.
	 */
	private void notifyDisconnectError(String err) {

		if (debugEnabled)
			new StringBuilder("calling DisconnectErrorCallback stream:").append(this.streamId).append(
					" bClientConnected:").append(clientConnected).append(" bServerConnected:").append(serverConnected).append(" bReconnecting:")
					.append(reconnecting);

		if (stopped)
			return;

		if (!reconnecting) {
			if (!clientConnected) {
				if (err != null) {
					if (err.indexOf("401") >= 0)
						callback.onError("401 Unauthorized");
					else if (err.indexOf("406") >= 0)
						callback.onError("Cannot connect to camera. Try again later.");
					else
						callback.onError("Camera is in privacy mode. Try again after privacy is turned off.");
				} else
					callback.onError("Cannot connect to camera. Retry later.");
			} else if (!clientConnected || serverConnected) {
				callback.onError("Session terminated by remote system. Try again later.");
			} else
				// singlemode
				if (singleStream) {
					if (debugEnabled) {
						return;
					} else
						return;

				} else
					callback
							.onError("Session terminated by remote system while waiting for player. Try again later.");
		}
	}

	/**
	 * Binds the loopback listener on a random port, for example a random value of 0.5 gives 5540 +
	 * 400 = 5940; if that fails, ports 5540 to 6339 are tried in order. Returns false with
	 * localListener null when none bind.
	 */
	private boolean startLocalListen() {
		boolean portBound = false;
		localPort = 5540 + Double.valueOf(Math.random() * portRange).intValue();

		try {
			localListener = new ListenSocket(thread, (ListenSocketListener) this);
			localListener.open(new InetSocketAddress("127.0.0.1", localPort));
			portBound = true;

		} catch (IOException e) {
			if (debugEnabled)
				new StringBuilder("BridgeTransport.startLocalListen: Port ").append(localPort).append(
						" is in use.");
		}
		if (!portBound) {
			for (localPort = 5540; localPort < 6340; localPort++) {
				try {
					localListener = new ListenSocket(thread, (ListenSocketListener) this);
					localListener.open(new InetSocketAddress("127.0.0.1", localPort));
					portBound = true;
					break;

				} catch (IOException e) {
					if (debugEnabled)
						new StringBuilder("BridgeTransport.startLocalListen: Port ").append(localPort).append(
								" is in use.");
				}
			}
		}

		if (!portBound) {
			if (localListener != null) {
				localListener.close();
				localListener = null;
			}
			return false;
		}

		if (debugEnabled)
			new StringBuilder("BridgeTransport.start: Listening at :").append(localPort);

		return true;

	}

	/**
	 * The end and cancel helpers below each clear their field and swallow exceptions, so stop()
	 * can run all of them in sequence.
	 */
	private void closeListenSocket() {
		try {
			if (localListener != null) {
				localListener.close();
				localListener = null;
			}
		} catch (Exception ex) {
		}
	}

	private void endClientSession() {
		try {
			if (clientSession != null) {
				clientSession.endSession();
				clientSession = null;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * In single-stream mode the server session is only dropped, not ended; endGetTunnel and
	 * endPostTunnel follow the same rule.
	 */
	private void endServerSession() {
		try {
			if (serverSession != null) {
				if (!this.singleStream)
					serverSession.endSession();
				serverSession = null;
			}

		} catch (Exception ex) {
		}
	}

	private void endGetTunnel() {
		try {
			if (getTunnel != null) {
				if (!this.singleStream)
					getTunnel.disconnect();
				getTunnel = null;
			}

		} catch (Exception ex) {
		}
	}

	private void endPostTunnel() {
		try {
			if (postTunnel != null) {
				if (!this.singleStream)
					postTunnel.disconnect();
				postTunnel = null;
			}

		} catch (Exception ex) {
		}
	}

	private void cancelStatsTimer() {
		try {
			if (statsTimer != null) {
				statsTimer.reset();
				statsTimer = null;
			}
		} catch (Exception ex) {
		}
	}

	private void cancelSetupTimer() {
		try {
			if (setupTimer != null) {
				setupTimer.reset();
				setupTimer = null;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Signals through onReady that a new outgoing connection is in progress, unless stopped.
	 */
	private void notifyReconnecting() {
		if (stopped)
			return;

		callback.onReady();
	}

	private Socket createClientSocket() {
		try {
			Socket newsocket = null;

			if (url.startsWith("rtsp://"))
				newsocket = new TCPSocket(thread, (SocketListener) this);
			else {
				newsocket = new BridgeSSLSocket(thread, (SocketListener) this);
				if (useHttpGet)
					Log.e(TAG, "BridgeTransport.startClientSession: Warning! useget=true while in SSL mode");
			}

			String hostUrl = host;
			int hostPort = port;

			// With a proxy in TCP mode the socket connects to the proxy's local endpoint;
			// connectEvent then registers the real host:port with it.
			if (portMapper != null && !useHttpGet) {
				hostUrl = portMapper.getLocalHost();
				hostPort = portMapper.getLocalPort();
			}

			newsocket.connect(null, new InetSocketAddress(hostUrl, hostPort));

			if (debugEnabled)
				new StringBuilder("BridgeTransport.startClientSession: Connecting to: ").append(url);

			if (setupTimer != null)
				setupTimer.reset();
			setupTimer = new Timer(this.thread, this, false, this.connectTimeoutMs);

			if (statsTimer != null)
				statsTimer.reset();
			// A fresh attempt starts disconnected, so the setup timeout and error mapping treat it
			// as new.
			reconnecting = false;
			clientConnected = false;
			return newsocket;
		} catch (IOException ex) {
			Log.e(TAG, "BridgeTransport.startClientSession: Connect failed due to: " + ex);
			if (!stopped)
				callback.onError("Unable to Connect to Server");
			return null;
		}

	}

	/**
	 * Starts a new stats window; the server session's counters are cleared too so both refer to
	 * the same period.
	 */
	private void resetStats() {
		bytesRead = 0;
		readCount = 0;
		mediaBytes = 0;
		packetCount = 0;
		jumpCount = 0;
		maxBufferSize = 0;
		startTime = new Date();
		if (serverSession != null) {
			serverSession.resetStats();
		}

	}

	/**
	 * Restarts the outgoing connection when the stats timer sees no packets arriving. After
	 * maxRetries total attempts it reports a playback error instead; otherwise it uses one retry.
	 */
	private void reconnect() {
		if (stopped)
			return;

		if (reconnectCount >= maxRetries) {
			callback
					.onError("Unable to play video. This may be due to a poor network connection to your camera, PC or home router. Adjust your video bandwidth.");
		} else if (retriesLeft > 0) {
			retriesLeft--;
			// reconnecting is true only during endSession, so if the session reports its end from
			// within that call, rtspSessionEnded and notifyDisconnectError skip their failure
			// messages.
			reconnecting = true;
			clientSession.endSession();
			reconnecting = false;
			clientConnected = false;
			reconnectCount++;
			createClientSocket();

			callback.onStreamUrl(strings.get("strConnectingSecurely"));
		}

	}

	String getUrlPath(String URL) {

		String urlPath = URL;

		int pos = urlPath.indexOf("://");

		if (pos != -1) {
			urlPath = urlPath.substring(pos + 3);
			pos = urlPath.indexOf("/");
			if (pos != -1)
				urlPath = urlPath.substring(pos);
			else
				urlPath = "/";
		}

		// strip the query string
		pos = urlPath.indexOf("?");
		if (pos != -1)
			urlPath = urlPath.substring(0, pos);

		return urlPath;

	}

	/**
	 * Sets stopped first so callbacks raised while tearing down are suppressed, and zeroes
	 * retriesLeft so a disconnect during teardown does not reconnect.
	 */
	public void stop() {
		this.stopped = true;
		this.retriesLeft = 0;
		closeListenSocket();
		endClientSession();
		endServerSession();
		endGetTunnel();
		endPostTunnel();
		cancelStatsTimer();
		cancelSetupTimer();
		if (listenTimer != null) {
			listenTimer.reset();
			listenTimer = null;
		}
	}

	/**
	 * Stores the connection settings, clears per-run flags and opens the loopback listener. Unless
	 * manualStart is set it connects at once; otherwise a 100 ms listenTimer and the setup timeout
	 * start, and the connection opens from timerEvent. If no loopback port binds, nothing else
	 * starts.
	 */
	public void start(String url, String host, int port, String username, String password, boolean useGet,
			boolean manualStart, FwdProxyControl proxy, String singleStreamMode, String authParam) {
		if (!manualStart && debugEnabled)
			new StringBuilder("BridgeTransport.start: ").append(host).append(":").append(port).append(
					" url:").append(url).append(" useget=").append(useGet);

		this.url = url;
		if (url != null)
			this.urlPath = getUrlPath(url);
		this.username = username;
		this.password = password;
		this.useHttpGet = useGet;
		this.host = host;
		this.port = port;
		this.authParam = authParam;

		this.clientConnected = false;
		this.serverConnected = false;
		this.paused = false;
		this.setupCompleted = false;
		this.stopped = false;

		this.portMapper = proxy;

		// singleStream is only ever switched on here, never cleared.
		if (singleStreamMode != null && singleStreamMode.equalsIgnoreCase("true"))
			this.singleStream = true;

		if (startLocalListen()) {
			if (!manualStart)
				createClientSocket();
			else {

				this.listenTimer = new Timer(this.thread, this, true, 100);
				this.listenPending = false;
				this.setupTimer = new Timer(this.thread, this, false, this.connectTimeoutMs);
			}
		}
	}

	// *****************************************************************************
	// EVENT HANDLERS

	@Override
	public void acceptEvent(ListenSocket socket, SocketChannel accept) {
		// Wraps the accepted player connection with this as listener without storing it; its first
		// data matches no session, so readEvent classifies it by its opening bytes.
		try {
			TCPSocket tcpSocket = new TCPSocket(thread, this);
			tcpSocket.attach(accept);

			if (debugEnabled)
				new StringBuilder("BridgeTransport.acceptEvent on local socket port: ").append(
						accept.socket().getPort()).append(" streamID:").append(this.streamId);

		} catch (IOException exception) {
		}
	}

	public String getPlayUrl() {
		if (localListener != null)
			return "rtsp://127.0.0.1:" + (localPort) + urlPath;

		return "";
	}

	@Override
	public void connectEvent(Socket socket) {
		// Builds the client session once the outgoing socket connects, in HTTP mode when
		// useHttpGet is set, and starts the RTSP handshake with the stored credentials. Any
		// exception is swallowed, including a failure to build the session.
		try {

			if (debugEnabled)
				new StringBuilder("BridgeTransport.connectEvent: Client socket connected. stream:").append(
						this.streamId);
			try {
				String hostUrl = host;
				int hostPort = port;

				if (portMapper != null && !useHttpGet) {
					// The socket's local port lets the proxy map this connection to the real
					// camera address.
					InetSocketAddress addr = (InetSocketAddress) socket.getLocalAddress();
					int localClientPort = addr.getPort();
					portMapper.registerClientPort(localClientPort, host, port);

					hostUrl = portMapper.getLocalHost();
					hostPort = portMapper.getLocalPort();
				}

				if (useHttpGet) {
					this.clientSession = new ClientSession(thread, socket, socket, this, true, true, hostUrl,
							hostPort);
					if (debugEnabled)
						new StringBuilder(
								"BridgeTransport.connectEvent: new RTSP Client created in HTTP mode. stream:")
								.append(this.streamId);
				} else {
					this.clientSession = new ClientSession(thread, socket, socket, this, true, false, hostUrl,
							hostPort);
					if (debugEnabled)
						new StringBuilder("BridgeTransport.connectEvent: new RTSP Client created in TCP mode. stream:")
								.append(this.streamId);
				}
			} catch (Exception e) {
				if (debugEnabled)
					new StringBuilder("BridgeTransport.connectEvent:  stream:").append(this.streamId).append(
							" caught exception e:").append(e);
			}

			this.clientSession.startClientSession(this.url, this.username, this.password, this.authParam);

		} catch (Exception e) {
			if (debugEnabled)
				new StringBuilder("BridgeTransport.connectEvent stream:").append(this.streamId).append(
						" caught exception: ").append(e);
		}
	}

	@Override
	public void disconnectEvent(Socket socket, IOException exception) {
		// Finds which role the closed socket played: GET tunnel, POST tunnel, server receive
		// socket or client receive socket. A lost client socket is retried while retriesLeft is
		// above zero; other losses end the matching session and report.
		try {
			if (getTunnel != null && getTunnel.getSocket() == socket) {
				if (debugEnabled)
					new StringBuilder("BridgeTransport.disconnectEvent: HTTPServer GET socket disconnected. ")
							.append(exception).append(" stream:").append(this.streamId);
				if (!this.singleStream)
					getTunnel.disconnect();
				getTunnel = null;
			} else if (postTunnel != null && postTunnel.getSocket() == socket) {
				if (debugEnabled)
					new StringBuilder("BridgeTransport.disconnectEvent: HTTPServer POST socket disconnected. ")
							.append(exception).append(" stream:").append(this.streamId);
				if (!this.singleStream)
					postTunnel.disconnect();
				postTunnel = null;
				if (serverSession != null) {
					if (!this.singleStream)
						serverSession.endSession();

				}
			} else if (serverSession != null && serverSession.getRecvSocket() == socket) {
				if (debugEnabled)
					new StringBuilder("BridgeTransport.disconnectEvent: Server socket disconnected ^^^^^^^^^^^^^^ ")
							.append(exception).append(" stream:").append(this.streamId);

				if (!this.singleStream)
					serverSession.endSession();

				// The server side closed while a client reconnect is in progress: the loopback
				// listener is opened again for the player instead of reporting.
				if (reconnecting && retriesLeft > 0 && this.clientSession != null && clientConnected) {
					retriesLeft--;
					boolean socketok = startLocalListen();
					if (!socketok) {
						notifyStatus("Disconnected");
						if (!singleStream)
							notifyDisconnectError(null);
					}
				} else {
					notifyStatus("Disconnected");
					if (!this.singleStream)
						notifyDisconnectError(null);
				}
			} else if (clientSession != null && clientSession.getRecvSocket() == socket) {
				if (debugEnabled)
					new StringBuilder("BridgeTransport.disconnectEvent: Client socket disconnected ")
							.append(exception).append(" stream:").append(this.streamId);

				// Read before ending the session, since ending it may run rtspSessionEnded, which
				// clears clientSession.
				String err = this.clientSession.GetErrorCode();

				if (retriesLeft > 0) {
					retriesLeft--;

					reconnecting = true;
					clientSession.endSession();
					reconnecting = false;
					if (debugEnabled)
						new StringBuilder("BridgeTransport.disconnectEvent: Reconnecting... stream:").append(
								this.streamId).append("\n");

					createClientSocket();
					notifyReconnecting();
				} else {
					if (debugEnabled)
						new StringBuilder("BridgeTransport.disconnectEvent: Finished all retries. stream:").append(
								this.streamId).append("\n");
					clientSession.endSession();
					if (!singleStream)
						notifyDisconnectError(err);
				}
			} else {
				// The socket matched no session, so the connection closed before any handshake
				// finished.
				if (debugEnabled)
					new StringBuilder(
							"BridgeTransport.disconnectEvent: Client socket disconnected before successful handshake. ")
							.append(exception).append(" stream:").append(this.streamId);
				if (!this.singleStream)
					notifyDisconnectError(null);
			}
		} catch (Exception e) {
			if (debugEnabled)
				new StringBuilder("BridgeTransport.disconnectEvent for stream:").append(this.streamId).append(
						"caught exception: ");
		}

	}

	@Override
	public void readEvent(Socket socket, ByteBuffer buffer, InetSocketAddress address) {
		// Routes incoming data: the client socket goes to HTTP or interleaved RTSP parsing
		// depending on whether the client session awaits an HTTP response, the server socket to
		// RTSP with Base64 on the POST tunnel. Unknown sockets are new player connections,
		// classified by their first 16 bytes; exceptions are swallowed.
		try {
			if (clientSession != null && clientSession.getRecvSocket() == socket) {
				if (clientSession.waiting4HTTPresponse()) {
					handleHttpGetResponse(socket, address, buffer);
				} else {
					processRtspBuffer(socket, address, buffer, false, false);
				}
			} else if (serverSession != null && serverSession.getRecvSocket() == socket) {
				if (postTunnel != null && postTunnel.getSocket() == socket)
					processRtspBuffer(socket, address, buffer, false, true);
				else
					processRtspBuffer(socket, address, buffer, false, false);
			} else {
				// Fewer than 16 bytes: returns without moving the position, so no classification
				// is made from a partial request.
				if (buffer.limit() - buffer.position() < 16) {
					return;
				}

				// Reads from the start of the backing array rather than from the position, as a
				// new connection's first request begins there.
				String temp = new String(buffer.array(), 0, 16);
				if (temp.startsWith("GET") || temp.startsWith("POST"))
					handleServerHttp(socket, buffer, address, true);
				else if (temp.startsWith("OPTIONS") || temp.startsWith("DESCRIBE"))
					processRtspBuffer(socket, address, buffer, true, false);
				else {
					if (!this.singleStream)
						socket.disconnect();
					else {
						if (clientSession != null && clientSession.getRecvSocket() == socket)
							socket.disconnect();
					}
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void rtspData(Session session, RTPChannel rtpChannel, ProtocolChannel protocolChannel, ByteBuffer data) {
		if (serverSession != null)
			serverSession.sourceData(rtpChannel, protocolChannel, data);

	}

	@Override
	public void rtspSessionCommandReceived(Session session, com.normetro.rtsp.message.Request request) {
		// Forwards the player's requests to the camera session; PAUSE also shows the paused status
		// and stops stats reporting until PLAY arrives.
		if (session == serverSession && clientSession != null) {
			String method = request.getMethod();

			if (method.equals("PAUSE")) {
				if (!stopped)
					callback.onStreamUrl(strings.get("strVideoPaused"));
				paused = true;
			} else if (method.equals("PLAY")) {
				paused = false;
			}
			this.clientSession.sendCommand(request);
		}
	}

	@Override
	public void rtspSessionDescriptionAvailable(Session session) {
		// Copies the camera's session description to the player session as soon as it is
		// available.
		if (session == clientSession && serverSession != null) {
			serverSession.setProperties(session.getProperties());
		}
	}

	@Override
	public void rtspSessionDescriptionNeeded(Session session) {
		// Serves the player's request for a description from the camera session's properties, if
		// that session exists.
		if (session == serverSession && clientSession != null) {
			session.setProperties(clientSession.getProperties());
		}
	}

	@Override
	public void rtspSessionEnded(Session session) {
		// The stats timer is cancelled when either session ends.
		cancelStatsTimer();

		if (session == clientSession) {
			String err = clientSession.GetErrorCode();

			if (debugEnabled)
				new StringBuilder("BridgeTransport.rtsp Client SessionEnded: ").append(session.getSessionId());

			// Cleared before reporting; clientConnected is still true during
			// notifyDisconnectError, so the message reflects the state before the end.
			clientSession = null;
			if (serverSession != null) {
				if (!this.singleStream)
					serverSession.endSession();
			}
			if (!reconnecting && !stopped)
				callback.onStreamUrl(strings.get("strCannotConnectToCameraPlain"));

			notifyDisconnectError(err);
			clientConnected = false;
		} else if (session == serverSession) {
			if (debugEnabled)
				new StringBuilder("BridgeTransport.rtsp Server SessionEnded: ").append(session.getSessionId());
			// Player session gone: its tunnels are dropped and serverConnected cleared, while the
			// camera session stays up.
			serverSession = null;
			if (getTunnel != null) {
				if (!this.singleStream)
					getTunnel.disconnect();
				getTunnel = null;
			}
			if (postTunnel != null) {
				if (!this.singleStream)
					postTunnel.disconnect();
				postTunnel = null;
			}

			serverConnected = false;
		}
	}

	@Override
	public void rtspSessionSetupCompleted(Session session) {
		// Reports the play URL through onMessage once the camera session is set up; in
		// single-stream mode only the first time after start().
		if (session == clientSession) {
			if (stopped)
				return;

			if (!this.singleStream)
				callback.onMessage(getPlayUrl());
			else {
				if (!setupCompleted) {
					callback.onMessage(getPlayUrl());
					setupCompleted = true;
				}
			}
		}
	}

	@Override
	public void rtspSessionStarted(Session session) {
		// This is called for both client and server sessions

		if (debugEnabled)
			new StringBuilder("BridgeTransport.rtspSessionStarted: ").append(session.getSessionId());

		// Camera session is up: starts a new stats window with a repeating stats timer, refills
		// the retries and sets lastReconnectTime so drop-triggered reconnects wait a minute.
		if (session == clientSession) {
			clientConnected = true;

			resetStats();

			if (statsTimer != null)
				statsTimer.reset();
			statsTimer = new Timer(this.thread, this, true, this.statsIntervalMs);
			this.retriesLeft = maxRetries;
			stallCount = 0;
			dropCount = 0;
			lastReconnectTime = new Date();

		} else if (session == serverSession) {
			serverConnected = true;
			paused = false;

			// Playback from the camera is requested only once the player's session has started.
			if (clientSession != null)
				clientSession.startPlay();
		}
	}

	@Override
	public void sdpAttributesParsed(Properties props) {
		// Passes SDP attributes parsed by a session straight to the callback.
		if (callback != null)
			this.callback.onConfig(props);

	}

	@Override
	public void timerEvent(Timer timer) {

		// Stats tick, skipped while paused or disconnected. Without a server session the status
		// stays at zero frames and zero Kbps.
		if (timer == this.statsTimer && clientConnected && (!paused)) {
			Date now = new Date();

			long diffMs = now.getTime() - startTime.getTime();
			String status = "0 frames/sec (0 Kbps)";

			if (startTime != null && diffMs > 0) {
				if (serverSession != null) {

					// No packets this window after more than 50 in total counts as a drop; with
					// the threshold at 1 every such window triggers a reconnect, limited to one
					// per 60 seconds.
					if (serverSession.m_nRxPkts == 0 && serverSession.m_totalRxPkts > 50) {
						dropCount++;

						if (dropCount >= 1) {
							dropCount = 0;
							Date now1 = new Date();
							long diff1 = now1.getTime() - lastReconnectTime.getTime();

							if (diff1 >= 60 * 1000) // don't reconnect more
							// than once a minute
							{
								lastReconnectTime = now1;
								reconnect();
								resetStats();
								return;
							}
						}

					}

					// Example: 1800 frames over a 60000 ms window give 30 fps; any frames at all
					// report at least 1.
					long fps = (serverSession.m_nRxFrames * 1000) / diffMs;
					if (fps == 0 && serverSession.m_nRxFrames > 0)
						fps = 1;

					// Bits per millisecond equal kilobits per second: 4,500,000 bytes over 60000
					// ms give 600 Kbps; the 8L keeps the product in long.
					long kbps = (mediaBytes * 8L) / diffMs;

					long loss = 0;
					if (serverSession.m_nRxPkts > 0) {
						// Loss percent of received packets, capped at 99 above 100 and raised to 1
						// when any packet was dropped.
						loss = (serverSession.m_nRxPktDropped * 100) / serverSession.m_nRxPkts;
						if (loss > 100)
							loss = 99;
						if (serverSession.m_nRxPktDropped > 0 && loss == 0)
							loss = 1;
						dropCount = 0;// reset dropcount
					}

					boolean stalled = fps < 5;
					if (stalled) {
						stallCount++;

						// Under 5 fps the error marker alternates with the numbers: stall counts
						// 2, 4, 6 show it, odd counts show the figures.
						if (stallCount >= maxStalls / 2 && stallCount % 2 == 0) {
							status = "#err1";
						} else
							status = fps + " frames/sec (" + kbps + " Kbps, " + loss + "% loss)";

					} else {
						stallCount = 0;
						status = fps + " frames/sec (" + kbps + " Kbps, " + loss + "% loss)";
					}

				}
				if (debugEnabled)
					new StringBuilder(">>>>> ").append(streamId).append(" >>>>> ").append(status);
				notifyStatus(status);
			}

			resetStats();

		}

		// Manual-start path: stops the poll timer, reopens the listener if needed and opens the
		// outgoing connection.
		if (timer == this.listenTimer && listenPending) {
			listenTimer.reset();
			if (localListener == null) {
				if (!startLocalListen())
					return;
			}

			createClientSocket();
		}

		// Setup timeout: reports whether the camera side or the player side failed to connect in
		// time.
		if (timer == this.setupTimer) {
			if (!clientConnected || !serverConnected) {
				if (stopped)
					return;

				if (!clientConnected)
					callback.onError("Timeout waiting for camera to respond");
				else
					callback.onError("Timeout waiting for QuickTime to start");
			}
		}
	}

}
