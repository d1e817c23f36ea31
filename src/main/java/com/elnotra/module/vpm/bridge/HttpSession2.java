/*
 * Answers the HTTP side of an RTSP-over-HTTP tunnel on an accepted socket: a GET gets a 200 with
 * the tunnelled RTSP content type and Connection: close, a POST gets no reply, and both must carry
 * a non-empty x-sessioncookie header, whose value is kept. Any failure while handling a request,
 * including an unsupported method or a missing cookie, is answered with a 500 instead. Header and
 * message factories are statics created on first construction and shared by all sessions, and
 * replies go out only when the socket is a connected TCPSocket.
 */
package com.elnotra.module.vpm.bridge;

import com.normetro.http.HttpFactory;
import com.normetro.http.header.ExtensionHeader;
import com.normetro.http.header.Header;
import com.normetro.http.header.HeaderFactory;
import com.normetro.http.header.impl.ExtensionHeaderList;
import com.normetro.http.message.Message;
import com.normetro.http.message.MessageFactory;
import com.normetro.http.message.Request;
import com.normetro.http.message.Response;
import com.normetro.network.Socket;
import com.normetro.network.TCPSocket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.ParseException;

public class HttpSession2 {

    private static final String TAG = "HttpSession";

    protected com.normetro.core.Thread thread;
    protected Socket socket;
    /**
     * Null until a request carries a valid cookie header.
     */
    private String sessionCookie;

    protected static MessageFactory messageFactory;
    protected static HeaderFactory headerFactory;

    public HttpSession2(com.normetro.core.Thread thread, Socket socket) {
        this.initFactories();

        this.thread = thread;
        this.socket = socket;
    }

    protected static void initFactories() {
        if (headerFactory == null) {
            headerFactory = HttpFactory.getInstance().createHeaderFactory();
        }
        if (messageFactory == null) {
            messageFactory = HttpFactory.getInstance().createMessageFactory();
        }
    }

    public void handleRequest(Message request) throws IOException, ParseException {
        Response response = null;

        // Messages that are not requests are ignored with no reply.
        if (request instanceof Request) {
            Request httpRequest = (Request) request;
            try {
                switch (httpRequest.getMethod()) {
                    case "GET":
                        response = messageFactory.createResponse(200, httpRequest);
                        response.addHeader(headerFactory.createConnectionHeader("close"));
                        response.addHeader(headerFactory.createContentTypeHeader("application", "x-rtsp-tunneled"));
                        break;

                    case "POST":
                        // POST gets no response unless the checks below fail.
                        break;

                    default:
                        throw new IOException("Invalid method");
                }

                Header header = httpRequest.getHeader("x-sessioncookie");
                if (header != null) {
                    // Takes the first entry of the extension-header list; a header of any other
                    // shape throws, which the catch turns into a 500.
                    sessionCookie = ((ExtensionHeader) ((ExtensionHeaderList) header).getFirst()).getValue();

                    if (sessionCookie == null || sessionCookie.length() == 0) {
                        throw new IOException("No cookie found");
                    }
                } else {
                    throw new IOException("Missing cookie header");
                }

            } catch (Exception e) {
                // Replaces a prepared 200 for GET, and for POST is the only reply ever sent.
                response = messageFactory.createResponse(500, httpRequest);
            } finally {
                // Sends whichever response was set; a send failure propagates as IOException.
                if (response != null) {
                    sendMessage(response);
                }
            }
        }
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * Only a connected TCPSocket gets the message; any other Socket implementation,
     * BridgeSSLSocket included, is skipped without error.
     */
    protected void sendMessage(Message message) throws IOException {

        if (socket == null) {
            throw new IOException("HttpSession.send: Socket closed");
        }

        if (socket instanceof TCPSocket) {
            TCPSocket tcpSocket = (TCPSocket) socket;
            if (tcpSocket.isConnected()) {
                String data = message.encode();
                String ipAddress = tcpSocket.getRemoteAddress().getAddress().getHostAddress();
                int port = tcpSocket.getRemoteAddress().getPort();

                new StringBuilder("HttpSession.send: ")
                        .append("\n------------ Send to: " + ipAddress + ":" + port + " ------------------\n" +data);

                // Encodes the message as UTF-8 and sends the wrapped bytes in one call.
                ByteBuffer buffer = ByteBuffer.wrap(data.getBytes("UTF-8"));
                socket.send(buffer);
            }
        }
    }

    /**
     * The reference is dropped even when already null, so later sendMessage calls throw.
     */
    public void disconnect() {
        if (socket != null) {
            new StringBuilder("Session.HttpSession: disconnecting local: ").append(socket.getLocalAddress()).append(" remote: ").append(socket.getRemoteAddress());
            socket.disconnect();
        }
        socket = null;
    }

    public String getSessionCookie() {
        return sessionCookie;
    }
}
