/*
 * Stand-in for the UI server's recorded media: the picture and the clip of a history event, fetched
 * by the viewer at the event's mediaUrl (a path on the UI server's host) with the session's auth
 * headers. A request without the session's X-token gets 401. Byte ranges are served (206) so a
 * player can seek. The media are made here: pictures are a JPEG of a coloured square, clips an MP4
 * with one H.264 track (a fixed 160x120 baseline parameter set and one small IDR slice per frame).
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

    private static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xD9, 0x00, (byte) 0xA0, 0x47, (byte) 0xFE, (byte) 0xC8};
    private static final byte[] PPS = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
    private static final int TIMESCALE = 90000;

    /** An MP4 clip at path: frames H.264 frames at fps frames/s, 160x120. */
    public void putClip(String path, int frames, int fps) throws IOException {
        int width = 160;
        int height = 120;
        int frameTicks = TIMESCALE / fps;
        long durationMs = 1000L * frames / fps;
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        int[] sizes = new int[frames];
        for (int i = 0; i < frames; i++) {
            byte[] nal = {0x65, (byte) 0x88, (byte) 0x84, (byte) i, 0x21, (byte) 0xA0};
            Box sample = new Box().i32(nal.length).bytes(nal);
            sizes[i] = sample.size();
            samples.write(sample.data.toByteArray());
        }
        Box avcC = new Box().i8(1).i8(SPS[1]).i8(SPS[2]).i8(SPS[3]).i8(0xFF).i8(0xE1)
                .i16(SPS.length).bytes(SPS).i8(1).i16(PPS.length).bytes(PPS);
        Box avc1 = new Box().bytes(new byte[6]).i16(1).bytes(new byte[16]).i16(width).i16(height)
                .i32(0x00480000).i32(0x00480000).i32(0).i16(1).bytes(new byte[32]).i16(0x18).i16(-1)
                .box("avcC", avcC);
        Box stsz = new Box().full(0).i32(0).i32(frames);
        for (int size : sizes) {
            stsz.i32(size);
        }
        byte[] ftyp = new Box().box("ftyp", new Box().bytes("isom".getBytes()).i32(512)
                .bytes("isomavc1".getBytes())).data.toByteArray();
        // The samples follow moov in mdat; moov's size does not depend on the offset it holds.
        int moovSize = moov(avc1, durationMs, frames, frameTicks, stsz, 0).length;
        byte[] moov = moov(avc1, durationMs, frames, frameTicks, stsz, ftyp.length + moovSize + 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ftyp);
        out.write(moov);
        out.write(new Box().box("mdat", new Box().bytes(samples.toByteArray())).data.toByteArray());
        put(path, "video/mp4", out.toByteArray());
    }

    private static byte[] moov(Box avc1, long durationMs, int frames, int frameTicks, Box stsz, int chunkOffset) {
        long ticks = (long) frames * frameTicks;
        Box matrix = new Box().i32(0x00010000).i32(0).i32(0).i32(0).i32(0x00010000).i32(0).i32(0).i32(0).i32(0x40000000);
        Box mvhd = new Box().full(0).i32(0).i32(0).i32(1000).i32((int) durationMs).i32(0x00010000).i16(0x0100)
                .bytes(new byte[10]).bytes(matrix.data.toByteArray()).bytes(new byte[24]).i32(2);
        Box tkhd = new Box().full(7).i32(0).i32(0).i32(1).i32(0).i32((int) durationMs).bytes(new byte[8])
                .i16(0).i16(0).i16(0).i16(0).bytes(matrix.data.toByteArray()).i32(160 << 16).i32(120 << 16);
        Box mdhd = new Box().full(0).i32(0).i32(0).i32(TIMESCALE).i32((int) ticks).i16(0x55C4).i16(0);
        Box hdlr = new Box().full(0).i32(0).bytes("vide".getBytes()).bytes(new byte[12]).i8(0);
        Box vmhd = new Box().full(1).i16(0).bytes(new byte[6]);
        Box dinf = new Box().box("dref", new Box().full(0).i32(1).box("url ", new Box().full(1)));
        Box stbl = new Box()
                .box("stsd", new Box().full(0).i32(1).box("avc1", avc1))
                .box("stts", new Box().full(0).i32(1).i32(frames).i32(frameTicks))
                .box("stsc", new Box().full(0).i32(1).i32(1).i32(frames).i32(1))
                .box("stsz", stsz)
                .box("stco", new Box().full(0).i32(1).i32(chunkOffset));
        Box minf = new Box().box("vmhd", vmhd).box("dinf", dinf).box("stbl", stbl);
        Box mdia = new Box().box("mdhd", mdhd).box("hdlr", hdlr).box("minf", minf);
        Box trak = new Box().box("tkhd", tkhd).box("mdia", mdia);
        return new Box().box("moov", new Box().box("mvhd", mvhd).box("trak", trak)).data.toByteArray();
    }

    /** Big-endian writer of MP4 box contents. */
    private static final class Box {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Box i8(int v) {
            data.write(v);
            return this;
        }

        Box i16(int v) {
            return i8(v >> 8).i8(v);
        }

        Box i32(int v) {
            return i16(v >> 16).i16(v);
        }

        Box full(int flags) {
            return i32(flags);
        }

        Box bytes(byte[] b) {
            data.write(b, 0, b.length);
            return this;
        }

        Box box(String type, Box content) {
            return i32(8 + content.size()).bytes(type.getBytes(java.nio.charset.StandardCharsets.US_ASCII))
                    .bytes(content.data.toByteArray());
        }

        int size() {
            return data.size();
        }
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
