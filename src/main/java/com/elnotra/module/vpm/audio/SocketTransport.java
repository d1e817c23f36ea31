/*
 * Sends audio to a device over a raw TCP socket: connect opens the socket and immediately writes
 * an HTTP/1.0 POST header with Basic credentials for a fixed CGI path, and later write calls
 * stream bytes on the same connection. The socket is made in the constructor and a closed Java
 * socket cannot be reconnected, so each connection after disconnect needs a new instance.
 */
package com.elnotra.module.vpm.audio;

import android.util.Log;

import com.normetro.http.util.Base64;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;

/**
 * Send data by Socket
 * 
 */
public class SocketTransport implements Transport {

	private static String CGI_PATH = "/img/g711u.cgi";

	private static final String LOG_TAG = "com.elnotra.module.vpm.a.d";

	private String host;
	private int port;
	private int timeoutMs;
	private String credentials;

	private boolean headerLogging = true;

	private Socket socket;
	private DataOutputStream output;
	private InputStream input;

	public SocketTransport(String host, int port, int timeoutMs, String user, String password) {

		super();
		socket = new Socket();

		this.host = host;
		this.port = port;
		this.timeoutMs = timeoutMs;
		// Joined as user:password, the form that buildHeader Base64-encodes for Basic
		// authorization.
		this.credentials = user + ":" + password;

		// Sets the read timeout; connect uses the same value separately as its connection timeout.
		setTimeout(timeoutMs);

	}

	@Override
	public void disconnect() {

		try {
			if (null != socket) {

				if (output != null)
					output.close();

				if (input != null)
					input.close();

				input = null;
				output = null;
				socket.close();

			}
		} catch (IOException e) {
			// closing errors are ignored
		}

	}

	public void setTimeout(int timeoutMs) {
		try {
			if (socket != null)
				socket.setSoTimeout(timeoutMs);
		} catch (SocketException e) {
			// Nothing to do Socket timeout exception
		}

	}

	@Override
	public void write(ByteBuffer buf) throws IOException {

		// Writes the whole backing array, ignoring position and limit, and does nothing when the
		// buffer has no array or connect has not yet created the output stream.
		if (buf.hasArray() && output != null) {

			byte[] array = buf.array();
			output.write(array);
			output.flush();

		}

	}

	@Override
	public void connect() throws IOException {
		// Disables Nagle's algorithm so small audio chunks go out without waiting to be coalesced.
		socket.setTcpNoDelay(true);
		socket.connect(new InetSocketAddress(host, port), timeoutMs);

		// The header is written only when the output stream is first created, so calling
		// sendHeader afterward sends a second header.
		if (null != socket && null == output) {
			output = new DataOutputStream(socket.getOutputStream());
			write(ByteBuffer.wrap(buildHeader().getBytes("UTF-8")));
		}

		if (null != socket && null == input) {
			input = new DataInputStream(socket.getInputStream());
		}
	}

	@Override
	public void sendHeader() {
		try {
			String header = buildHeader();
			write(ByteBuffer.wrap(header.getBytes("UTF-8")));
		} catch (IOException ex) {
			ex.getMessage();
		}

	}

	public String buildHeader() {

		try {

			StringBuffer header = new StringBuffer();

			// An HTTP/1.0 POST with Basic authorization built from the user's credentials. The blank
			// line ends the header, and audio follows on the same stream.
			header.append("POST ").append(CGI_PATH).append(" HTTP/1.0").append("\r\n").append("Cache-Control: no-cache").append("\r\n")
					.append("User-Agent: Viewer").append("\r\n").append("Authorization: Basic ")
					.append(Base64.encodeBytes(credentials.getBytes())).append("\r\n").append("Host:").append(host)
					.append(":").append(port).append("\r\n").append("Content-Length:0\r\n").append("\r\n");

			if (headerLogging) {
				new StringBuilder().append("===>Header: ").append(header.toString());
			}

			return header.toString();

		} catch (Exception ex) {
			Log.e(LOG_TAG, "===>Exception Header:" + ex.getMessage());
		}

		// Null comes back only when building the header throws; connect and sendHeader then get a
		// NullPointerException from getBytes.
		return null;

	}

}
