/*
 * Stand-in for a camera's video relay: the RTSP server (rtsp://host:port/path) that the bridge's
 * ClientSession opens a session with, directly or tunnelled in HTTP (a GET that carries the
 * replies and a POST that carries base64 requests, matched by x-sessioncookie). It listens on
 * 127.0.0.1 and streams media it makes itself: H.264 NAL units and G.711 u-law audio, sent as
 * interleaved RTP frames.
 */
package com.elnotra.stubs.relay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * A camera relay on 127.0.0.1. Each connection is told apart by its first request: an HTTP GET or
 * POST with x-sessioncookie opens a tunnel half, anything else is a plain RTSP connection.
 * <p>
 * RTSP: OPTIONS, DESCRIBE (a video and an audio medium with relative a=control and a
 * Content-Base), SETUP (interleaved channels as asked), PLAY (then {@link #setFrameCount frames}
 * of video, each followed by 20 ms of audio, as '$' frames), PAUSE and TEARDOWN. A DESCRIBE
 * without the Basic credentials gets 401; in a tunnel the GET carries them.
 */
public class CameraRelay {
	/** Video clock ticks per frame at 15 frames/s. */
	private static final int VIDEO_TICKS = 90000 / 15;
	private static final byte[] SPS = { 0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xD9, 0x00, (byte) 0xA0, 0x47, (byte) 0xFE, (byte) 0xC8 };
	private static final byte[] PPS = { 0x68, (byte) 0xCE, 0x3C, (byte) 0x80 };

	private ServerSocket server;
	private volatile boolean running;
	private volatile String user = "admin";
	private volatile String password = "secret";
	private volatile int frameCount = 30;
	private volatile int frameIntervalMs = 5;
	private final Map<String, OutputStream> tunnels = new ConcurrentHashMap<String, OutputStream>();

	public void setCredentials(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/** Video frames sent after each PLAY. */
	public void setFrameCount(int frames) {
		this.frameCount = frames;
	}

	public void setFrameIntervalMs(int ms) {
		this.frameIntervalMs = ms;
	}

	/** Starts listening on 127.0.0.1; port 0 picks a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		running = true;
		acceptAll(server, this::serve, "relay");
		return server.getLocalPort();
	}

	/** Serves each connection the server accepts on a thread of its own, until the server closes. */
	static void acceptAll(ServerSocket server, Consumer<Socket> serve, String name) {
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread t = new Thread(() -> serve.accept(s), name + "-conn");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}, name + "-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		running = false;
		try {
			server.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	/** One connection: a tunnel half or a plain RTSP connection. */
	protected void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String head = readHead(in);
			if (head == null)
				return;
			Map<String, String> headers = headers(head);
			String cookie = headers.get("x-sessioncookie");
			if (head.startsWith("GET ") && cookie != null) {
				if (!authorized(headers)) {
					write(out, "HTTP/1.0 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"camera\"\r\n\r\n");
					return;
				}
				tunnels.put(cookie, out);
				write(out, "HTTP/1.0 200 OK\r\nContent-Type: application/x-rtsp-tunnelled\r\nCache-Control: no-cache\r\n\r\n");
				while (in.read() >= 0) {
					// the GET side only carries replies; it stays open until the client leaves
				}
				tunnels.remove(cookie);
			} else if (head.startsWith("POST ") && cookie != null) {
				OutputStream replies = tunnels.get(cookie);
				if (replies == null || !authorized(headers)) {
					write(out, "HTTP/1.0 403 Forbidden\r\n\r\n");
					return;
				}
				serveRtsp(new Base64Input(in), replies, null, true);
			} else
				serveRtsp(in, out, head, false);
		} catch (IOException e) {
			// the client went away
		}
	}

	private boolean authorized(Map<String, String> headers) {
		String expected = "Basic " + Base64.getEncoder().encodeToString(
				(user + ":" + password).getBytes(StandardCharsets.UTF_8));
		return expected.equals(headers.get("authorization"));
	}

	/** The RTSP requests of one client; replies and media go to out. */
	private void serveRtsp(InputStream in, OutputStream out, String head, boolean tunnelled) throws IOException {
		String session = Long.toHexString(System.nanoTime());
		Map<Integer, Integer> channels = new HashMap<Integer, Integer>(); // track -> interleaved channel
		Streamer streamer = null;
		try {
			while (running) {
				if (head == null)
					head = readHead(in);
				if (head == null)
					return;
				Map<String, String> h = headers(head);
				String[] line = head.substring(0, head.indexOf("\r\n")).trim().split("[ \t]+");
				head = null;
				if (h.containsKey("content-length"))
					in.skip(Integer.parseInt(h.get("content-length").trim()));
				String method = line[0], uri = line.length > 1 ? line[1] : "";
				String cseq = "CSeq: " + h.getOrDefault("cseq", "0") + "\r\n";
				// like a camera, the description is what needs the credentials; the session follows
				if (!tunnelled && method.equals("DESCRIBE") && !authorized(h)) {
					write(out, "RTSP/1.0 401 Unauthorized\r\n" + cseq + "WWW-Authenticate: Basic realm=\"camera\"\r\n\r\n");
					continue;
				}
				switch (method) {
				case "OPTIONS":
					write(out, "RTSP/1.0 200 OK\r\n" + cseq + "Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN\r\n\r\n");
					break;
				case "DESCRIBE": {
					byte[] sdp = describe().getBytes(StandardCharsets.UTF_8);
					write(out, "RTSP/1.0 200 OK\r\n" + cseq + "Content-Base: " + uri + "/\r\n"
							+ "Content-Type: application/sdp\r\nContent-Length: " + sdp.length + "\r\n\r\n"
							+ new String(sdp, StandardCharsets.UTF_8));
					break;
				}
				case "SETUP": {
					int track = uri.endsWith("trackID=1") ? 1 : uri.endsWith("trackID=2") ? 2 : 0;
					String transport = h.getOrDefault("transport", "");
					int i = transport.indexOf("interleaved=");
					if (track == 0 || i < 0) {
						write(out, "RTSP/1.0 461 Unsupported Transport\r\n" + cseq + "\r\n");
						break;
					}
					int channel = Integer.parseInt(transport.substring(i + 12).split("[-;]")[0].trim());
					channels.put(track, channel);
					write(out, "RTSP/1.0 200 OK\r\n" + cseq + "Transport: RTP/AVP/TCP;unicast;interleaved="
							+ channel + "-" + (channel + 1) + "\r\nSession: " + session + ";timeout=60\r\n\r\n");
					break;
				}
				case "PLAY":
					write(out, "RTSP/1.0 200 OK\r\n" + cseq + "Session: " + session + "\r\nRange: npt=0.000-\r\n\r\n");
					if (streamer != null)
						streamer.halt();
					streamer = new Streamer(out, channels.get(1), channels.get(2));
					streamer.start();
					break;
				case "PAUSE":
					if (streamer != null)
						streamer.halt();
					write(out, "RTSP/1.0 200 OK\r\n" + cseq + "Session: " + session + "\r\n\r\n");
					break;
				case "TEARDOWN":
					if (streamer != null)
						streamer.halt();
					write(out, "RTSP/1.0 200 OK\r\n" + cseq + "\r\n");
					return;
				default:
					write(out, "RTSP/1.0 501 Not Implemented\r\n" + cseq + "\r\n");
				}
			}
		} finally {
			if (streamer != null)
				streamer.halt();
		}
	}

	/** The media description: H.264 video (15 frames/s) and G.711 u-law audio (20 ms packets). */
	protected String describe() {
		Base64.Encoder b64 = Base64.getEncoder();
		return "v=0\r\n"
				+ "o=- 1 1 IN IP4 127.0.0.1\r\n"
				+ "s=Camera relay\r\n"
				+ "c=IN IP4 0.0.0.0\r\n"
				+ "t=0 0\r\n"
				+ "m=video 0 RTP/AVP 96\r\n"
				+ "a=rtpmap:96 H264/90000\r\n"
				+ "a=fmtp:96 packetization-mode=1;profile-level-id=42C01E;sprop-parameter-sets="
				+ b64.encodeToString(SPS) + "," + b64.encodeToString(PPS) + "\r\n"
				+ "a=framerate:15\r\n"
				+ "a=control:trackID=1\r\n"
				+ "m=audio 0 RTP/AVP 0\r\n"
				+ "a=rtpmap:0 PCMU/8000/1\r\n"
				+ "a=ptime:20\r\n"
				+ "a=control:trackID=2\r\n";
	}

	/** Sends the frames of one PLAY on the RTSP connection. */
	private class Streamer extends Thread {
		private final OutputStream out;
		private final Integer videoChannel, audioChannel;
		private volatile boolean halted;

		Streamer(OutputStream out, Integer videoChannel, Integer audioChannel) {
			super("relay-media");
			setDaemon(true);
			this.out = out;
			this.videoChannel = videoChannel;
			this.audioChannel = audioChannel;
		}

		void halt() {
			halted = true;
		}

		@Override
		public void run() {
			int videoSeq = 0, audioSeq = 0;
			double phase = 0;
			try {
				for (int frame = 0; frame < frameCount && !halted && running; frame++) {
					if (videoChannel != null) {
						byte[][] nals = frame == 0 ? new byte[][] { SPS, PPS, slice(true, frame) }
								: new byte[][] { slice(false, frame) };
						for (int i = 0; i < nals.length; i++)
							frame(videoChannel, rtp(96, i == nals.length - 1, videoSeq++, frame * VIDEO_TICKS, 0x1234, nals[i]));
					}
					if (audioChannel != null) {
						byte[] samples = new byte[160];
						for (int i = 0; i < samples.length; i++, phase += 2 * Math.PI * 440 / 8000)
							samples[i] = ulaw((int) (8000 * Math.sin(phase)));
						frame(audioChannel, rtp(0, false, audioSeq++, frame * 160, 0x5678, samples));
					}
					if (frameIntervalMs > 0)
						Thread.sleep(frameIntervalMs);
				}
			} catch (IOException | InterruptedException e) {
				// the client went away
			}
		}

		private void frame(int channel, byte[] rtp) throws IOException {
			byte[] f = new byte[rtp.length + 4];
			f[0] = '$';
			f[1] = (byte) channel;
			f[2] = (byte) (rtp.length >> 8);
			f[3] = (byte) rtp.length;
			System.arraycopy(rtp, 0, f, 4, rtp.length);
			synchronized (out) {
				out.write(f);
				out.flush();
			}
		}
	}

	/** A coded slice NAL unit (IDR or not) with a payload that varies by frame. */
	private static byte[] slice(boolean idr, int frame) {
		byte[] nal = new byte[idr ? 600 : 120];
		nal[0] = (byte) (idr ? 0x65 : 0x41);
		nal[1] = (byte) 0x88;
		for (int i = 2; i < nal.length; i++)
			nal[i] = (byte) (i * 31 + frame);
		return nal;
	}

	/** An RTP packet (version 2, no CSRC) around payload. */
	private static byte[] rtp(int payloadType, boolean marker, int seq, long timestamp, int ssrc, byte[] payload) {
		byte[] p = new byte[12 + payload.length];
		p[0] = (byte) 0x80;
		p[1] = (byte) ((marker ? 0x80 : 0) | payloadType);
		p[2] = (byte) (seq >> 8);
		p[3] = (byte) seq;
		for (int i = 0; i < 4; i++) {
			p[4 + i] = (byte) (timestamp >> (24 - 8 * i));
			p[8 + i] = (byte) (ssrc >> (24 - 8 * i));
		}
		System.arraycopy(payload, 0, p, 12, payload.length);
		return p;
	}

	/** G.711 u-law of a 16-bit linear sample. */
	static byte ulaw(int sample) {
		int sign = sample < 0 ? 0x80 : 0;
		int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1)
			exponent--;
		int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	static void write(OutputStream out, String text) throws IOException {
		synchronized (out) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	/** The header block of the next message, up to the blank line; null at end of stream. */
	static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c, crlf = 0;
		while ((c = in.read()) >= 0) {
			if (head.size() == 0 && (c == '\r' || c == '\n'))
				continue;
			head.write(c);
			crlf = (c == '\r' && (crlf % 2 == 0)) || (c == '\n' && crlf % 2 == 1) ? crlf + 1 : 0;
			if (crlf == 4)
				return head.toString("UTF-8");
		}
		return null;
	}

	/** Header names (lower case) to values. */
	private static Map<String, String> headers(String head) {
		Map<String, String> h = new HashMap<String, String>();
		String[] lines = head.split("\r\n");
		for (int i = 1; i < lines.length; i++) {
			String line = lines[i];
			int colon = line.indexOf(':');
			if (colon > 0)
				h.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
		}
		return h;
	}

	/** Decodes a stream of base64 chunks, each padded on its own, as the tunnel POST body carries. */
	private static class Base64Input extends InputStream {
		private final InputStream in;
		private final byte[] decoded = new byte[3];
		private int pos, len;

		Base64Input(InputStream in) {
			this.in = in;
		}

		@Override
		public int read() throws IOException {
			while (pos == len) {
				char[] quad = new char[4];
				for (int n = 0; n < 4;) {
					int c = in.read();
					if (c < 0)
						return -1;
					if (Character.isLetterOrDigit(c) || c == '+' || c == '/' || c == '=')
						quad[n++] = (char) c;
				}
				byte[] b = Base64.getDecoder().decode(new String(quad));
				System.arraycopy(b, 0, decoded, 0, b.length);
				pos = 0;
				len = b.length;
			}
			return decoded[pos++] & 0xff;
		}
	}
}
