/*
 * Stand-in for a doorbell camera's two-way talk on the UI server side: the camera commands
 * audioInitialize, audioKeepalive and audioRelease ({prefix}/camera/ID/<command>), and the audio
 * upstream endpoint an initialized session is given (upstreamURL). The endpoint is a TLS socket on
 * 127.0.0.1 with the key the app's trust store holds for the camera relay (relay-standin.p12): it
 * reads the client's POST head, answers "HTTP/1.1 200 OK" to a session it handed out (known by the
 * Basic credentials it gave) with a video token, else 401, and counts the raw audio bytes that follow.
 */
package com.elnotra.stubs.uiserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkSessions {

    /** One talk session handed out by audioInitialize. */
    public static class Session {
        public final String id;
        public final String password = "talk-" + Long.toHexString(System.nanoTime());
        public final AtomicInteger keepalives = new AtomicInteger();
        public final AtomicLong audioBytes = new AtomicLong();
        public volatile boolean uploading;
        public volatile boolean released;
        /** The request line of the upload. */
        public volatile String uploadRequest;

        Session(String id) {
            this.id = id;
        }
    }

    public static final String USER = "talk";

    private final SSLContext sslContext;
    private final int timeoutSeconds;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private ServerSocket server;

    /**
     * @param keystore       path of the PKCS12 key the app trusts for the relay (relay-standin.p12)
     * @param password       its password
     * @param timeoutSeconds the session timeout told to the client
     */
    public TalkSessions(String keystore, String password, int timeoutSeconds) throws Exception {
        this.timeoutSeconds = timeoutSeconds;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
    }

    public Session get(String id) {
        return sessions.get(id);
    }

    /** audioInitialize, audioKeepalive, audioRelease; the reply body (JSON) or null for 404. */
    String command(String command, Map<String, String> params) throws IOException, JSONException {
        switch (command) {
            case "audioInitialize": {
                if (!String.valueOf(params.get("upstreamAudioCodec")).startsWith("G.711")) {
                    return null;
                }
                Session session = new Session("as-" + ids.incrementAndGet());
                sessions.put(session.id, session);
                return new JSONObject().put("audioStreamId", session.id)
                        .put("upstreamURL", "https://127.0.0.1:" + listen() + "/audio?stream=" + session.id)
                        .put("username", USER).put("password", session.password)
                        .put("timeoutSeconds", timeoutSeconds).toString();
            }
            case "audioKeepalive":
            case "audioRelease": {
                Session session = sessions.get(String.valueOf(params.get("audioStreamId")));
                if (session == null || session.released) {
                    return null;
                }
                if (command.equals("audioRelease")) {
                    session.released = true;
                } else {
                    session.keepalives.incrementAndGet();
                }
                return new JSONObject().put("audioStreamId", session.id).toString();
            }
            default:
                return null;
        }
    }

    private synchronized int listen() throws IOException {
        if (server == null) {
            server = sslContext.getServerSocketFactory().createServerSocket();
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            Thread accept = new Thread(this::accept, "TalkUpstream");
            accept.setDaemon(true);
            accept.start();
        }
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> upload(socket), "TalkUpload");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void upload(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                head.append((char) c);
            }
            String requestLine = head.substring(0, head.indexOf("\r\n"));
            String[] parts = requestLine.split(" ");
            String path = parts.length > 1 ? parts[1] : "";
            // The client keeps only the path of the upstream URL: the session is known by its credentials.
            Session session = null;
            for (Session candidate : sessions.values()) {
                String auth = "Basic " + Base64.getEncoder()
                        .encodeToString((USER + ":" + candidate.password).getBytes(StandardCharsets.UTF_8));
                if (head.indexOf("\r\nAuthorization: " + auth + "\r\n") > 0) {
                    session = candidate;
                }
            }
            boolean ok = session != null && !session.released && parts[0].equals("POST")
                    && path.startsWith("/audio?") && path.contains("X-videoToken=");
            OutputStream out = s.getOutputStream();
            out.write((ok ? "HTTP/1.1 200 OK\r\n\r\n" : "HTTP/1.1 401 Unauthorized\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            if (!ok) {
                return;
            }
            session.uploadRequest = requestLine;
            session.uploading = true;
            byte[] buf = new byte[4096];
            try {
                for (int n; (n = in.read(buf)) > 0; ) {
                    session.audioBytes.addAndGet(n);
                }
            } finally {
                session.uploading = false;
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    public synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                // closing
            }
        }
    }
}
