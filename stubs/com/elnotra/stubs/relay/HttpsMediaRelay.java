/*
 * Stand-in for the HTTPS side of a camera's video relay: live MJPEG (a URL with image.mjpeg) and
 * FLV (any other live URL) streams, and single JPEG snapshots (image.jpg). It listens on
 * 127.0.0.1 with the key in relay-standin.p12 and makes its media itself: small JPEG frames of a
 * moving square and, in FLV, G.711 u-law audio tags of a tone.
 */
package com.elnotra.stubs.relay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class HttpsMediaRelay {
	private ServerSocket server;
	private volatile boolean running;
	private volatile String user = "admin";
	private volatile String password = "secret";
	private volatile int frameCount = 40;
	private volatile int frameIntervalMs = 40;
	private volatile int width = 64;
	private volatile int height = 48;
	/** Request lines served, newest last. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public void setCredentials(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/** Frames sent on each live request before the stream ends. */
	public void setFrameCount(int frames) {
		this.frameCount = frames;
	}

	public void setFrameSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Starts listening on 127.0.0.1; port 0 picks a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = TlsCameraRelay.serverContext().getServerSocketFactory().createServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		running = true;
		CameraRelay.acceptAll(server, this::serve, "media-relay");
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

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String head = CameraRelay.readHead(in);
			if (head == null)
				return;
			String requestLine = head.substring(0, head.indexOf("\r\n"));
			requests.add(requestLine);
			String target = requestLine.split(" ")[1];
			String authorization = header(head, "authorization");
			String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
			if (!expected.equals(authorization)) {
				CameraRelay.write(out, "HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"camera\"\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
				return;
			}
			if (!tokenInForce(target)) {
				CameraRelay.write(out, "HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
				return;
			}
			if (target.contains("image.jpg")) {
				byte[] jpeg = frame(0);
				CameraRelay.write(out, "HTTP/1.1 200 OK\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\nConnection: close\r\n\r\n");
				out.write(jpeg);
			} else if (target.contains("image.mjpeg")) {
				CameraRelay.write(out, "HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=frame\r\nConnection: close\r\n\r\n");
				for (int i = 0; i < frameCount && running; i++) {
					byte[] jpeg = frame(i);
					CameraRelay.write(out, "--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n");
					out.write(jpeg);
					CameraRelay.write(out, "\r\n");
					out.flush();
					Thread.sleep(frameIntervalMs);
				}
			} else {
				CameraRelay.write(out, "HTTP/1.1 200 OK\r\nContent-Type: video/x-flv\r\nConnection: close\r\n\r\n");
				out.write(new byte[] { 'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0 });
				double phase = 0;
				for (int i = 0; i < frameCount && running; i++) {
					byte[] jpeg = frame(i);
					byte[] video = new byte[jpeg.length + 1];
					video[0] = (byte) ((i == 0 ? 0x10 : 0x20) | 1); // key/inter frame, codec JPEG
					System.arraycopy(jpeg, 0, video, 1, jpeg.length);
					flvTag(out, 9, i * frameIntervalMs, video);
					byte[] audio = new byte[1 + 8 * frameIntervalMs];
					audio[0] = (byte) 0x82; // G.711 u-law, 5.5 kHz class, 16-bit, mono
					for (int k = 1; k < audio.length; k++, phase += 2 * Math.PI * 440 / 8000)
						audio[k] = CameraRelay.ulaw((int) (8000 * Math.sin(phase)));
					flvTag(out, 8, i * frameIntervalMs, audio);
					out.flush();
					Thread.sleep(frameIntervalMs);
				}
			}
			out.flush();
		} catch (IOException | InterruptedException e) {
			// the client went away
		}
	}

	/** The X-videoToken query value must name app and login and carry a ts that is not past. */
	private static boolean tokenInForce(String target) {
		int q = target.indexOf("X-videoToken=");
		if (q < 0)
			return false;
		String value = target.substring(q + 13);
		int end = value.indexOf('&');
		if (end >= 0)
			value = value.substring(0, end);
		value = URLDecoder.decode(value, StandardCharsets.UTF_8);
		long ts = -1;
		boolean app = false, login = false, sig = false;
		for (String field : value.split(";")) {
			String[] kv = field.trim().split("=", 2);
			if (kv.length < 2)
				continue;
			switch (kv[0].trim().toLowerCase(Locale.ROOT)) {
			case "app": app = !kv[1].trim().isEmpty(); break;
			case "login": login = !kv[1].trim().isEmpty(); break;
			case "sig": sig = !kv[1].trim().isEmpty(); break;
			case "ts":
				try {
					ts = Long.parseLong(kv[1].trim());
				} catch (NumberFormatException e) {
					ts = -1;
				}
				break;
			default:
			}
		}
		return app && login && sig && ts >= System.currentTimeMillis();
	}

	/** A JPEG frame: a square that moves one step per frame on a grey ground. */
	private byte[] frame(int index) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.ORANGE);
		int side = Math.max(4, height / 4);
		g.fillRect((index * 3) % Math.max(1, width - side), (height - side) / 2, side, side);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static void flvTag(OutputStream out, int type, int timestamp, byte[] data) throws IOException {
		byte[] h = { (byte) type, (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length,
				(byte) (timestamp >> 16), (byte) (timestamp >> 8), (byte) timestamp, (byte) (timestamp >> 24), 0, 0, 0 };
		out.write(h);
		out.write(data);
		int size = h.length + data.length;
		out.write(new byte[] { (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size });
	}

	private static String header(String head, String name) {
		for (String line : head.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name))
				return line.substring(colon + 1).trim();
		}
		return null;
	}
}
