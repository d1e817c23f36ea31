/*
 * Stand-in for the UI server's recorded media: the picture and the clip of a history event, fetched
 * by the viewer at the event's mediaUrl (a path on the UI server's host) with the session's auth
 * headers. A request without the session's X-token gets 401. Byte ranges are served (206) so a
 * player can seek. The pictures are made here (a JPEG of a coloured square); clips are given.
 */
package com.elnotra.stubs.uiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class MediaFiles implements HttpHandler {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private volatile String token;
    /** Request headers (names as sent) of every media request, in order. */
    private final List<Map<String, List<String>>> requestHeaders = Collections.synchronizedList(new ArrayList<>());

    /** The X-token of the session; media requests must carry it. */
    public void setToken(String token) {
        this.token = token;
    }

    public void put(String path, String contentType, byte[] body) {
        files.put(path, body);
        types.put(path, contentType);
    }

    /** A JPEG picture of the given size at path. */
    public void putPicture(String path, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.ORANGE);
        g.fillRect(width / 4, height / 4, width / 2, height / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        put(path, "image/jpeg", out.toByteArray());
    }

    public List<Map<String, List<String>>> getRequestHeaders() {
        synchronized (requestHeaders) {
            return new ArrayList<>(requestHeaders);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, List<String>> headers = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.putAll(exchange.getRequestHeaders());
        requestHeaders.add(headers);
        String path = exchange.getRequestURI().getPath();
        byte[] body = files.get(path);
        int code = token == null || !token.equals(exchange.getRequestHeaders().getFirst("X-token")) ? 401
                : body == null ? 404 : 200;
        if (code != 200) {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        int from = 0;
        int to = body.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            if (!bounds[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(bounds[1]));
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            code = 206;
        }
        exchange.getResponseHeaders().set("Content-Type", types.get(path));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = Math.max(0, to - from + 1);
        exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, from, length);
        }
    }
}
