/*
 * Stand-in for the TLS port of a camera's video relay (rtsps://): a TLS server on 127.0.0.1 with
 * the stand-in's own key (relay-standin.p12, whose certificate the app's trust store res/raw/cacerts
 * holds). Each connection is served by CameraRelay, as its plain RTSP port would be.
 */
package com.elnotra.stubs.relay;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class TlsCameraRelay {
	/** The stand-in's key store; a system property can point elsewhere. */
	static final String KEYSTORE = System.getProperty("com.elnotra.stubs.relay.keystore",
			"stubs/com/elnotra/stubs/relay/relay-standin.p12");
	static final char[] KEYSTORE_PASSWORD = "relay-standin".toCharArray();

	private final CameraRelay relay;
	private SSLServerSocket server;

	/** relay must be started: it serves the connections this accepts. */
	public TlsCameraRelay(CameraRelay relay) {
		this.relay = relay;
	}

	static SSLContext serverContext() throws IOException {
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEYSTORE_PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, KEYSTORE_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Starts listening on 127.0.0.1; port 0 picks a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = (SSLServerSocket) serverContext().getServerSocketFactory().createServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		CameraRelay.acceptAll(server, relay::serve, "relay-tls");
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// closing anyway
		}
	}
}
