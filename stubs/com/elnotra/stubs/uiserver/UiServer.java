/*
 * Stand-in for the UI server the camera viewer talks to (baseUrl + actionURI of the page's server
 * data), over HTTPS on 127.0.0.1: the updates long-poll ({prefix}/updates) and the operations
 * endpoint ({prefix}/operations) with the history commands getEventsForDevice and stopEventUpdates,
 * and a camera's live video URL ({prefix}/camera/ID/..., the getLiveVideoURL command of its item),
 * the talk commands of a camera item ({@link TalkSessions}) and the recorded media of history events
 * under /media/ ({@link MediaFiles}).
 * It keeps its own history events per device; a history query is answered with an operation, then,
 * once its search has run (SEARCH_MILLIS), the events in the asked range and the operation's success
 * arrive in the next /updates replies.
 * The TLS key is uiserver.p12 (self-signed, CN and SAN 127.0.0.1, password "uiserver").
 */
package com.elnotra.stubs.uiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiServer {

    public static final String KEYSTORE_PASSWORD = "uiserver";

    private final String prefix;
    private final SSLContext sslContext;
    private HttpsServer server;
    private volatile boolean authorized = true;
    private final AtomicInteger operationIds = new AtomicInteger();
    private final Map<String, List<JSONObject>> eventsByDevice = new LinkedHashMap<>();
    private final Map<String, JSONObject> liveUrls = new java.util.concurrent.ConcurrentHashMap<>();
    private final MediaFiles media = new MediaFiles();
    private volatile TalkSessions talk;
    private static final long SEARCH_MILLIS = 500;
    private final LinkedBlockingQueue<JSONObject> pendingUpdates = new LinkedBlockingQueue<>();
    /** "METHOD path?query body" of every request, in order. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * @param keystore path of uiserver.p12
     * @param prefix   the path before /operations in the page's actionURI, e.g. /ng/partner/ui
     */
    public UiServer(String keystore, String prefix) throws Exception {
        this.prefix = prefix;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    }

    /** A client context that trusts this server's certificate. */
    public SSLContext getSslContext() {
        return sslContext;
    }

    public void start() throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext(prefix + "/updates", this::updates);
        server.createContext(prefix + "/operations", this::operations);
        server.createContext(prefix + "/camera/", this::camera);
        server.createContext("/media/", media);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "UiServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String getBaseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** false: every request gets 401 (the session has ended). */
    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public synchronized void addEvent(String deviceId, JSONObject event) {
        eventsByDevice.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(event);
    }

    /** The reply {URL, upstreamURL, username, password, statusTxt, icon} to the camera's live URL command. */
    public void setLiveUrl(String deviceId, JSONObject reply) {
        liveUrls.put(deviceId, reply);
    }

    /** The site's camera items (CameraItem JSON) arrive with the next /updates reply. */
    public MediaFiles getMedia() {
        return media;
    }

    /** The talk sessions that answer the cameras' audio commands. */
    public void setTalk(TalkSessions talk) {
        this.talk = talk;
    }

    public void setCameras(JSONArray items) throws JSONException {
        JSONObject camera = new JSONObject().put("id", "cameras").put("items", items);
        pendingUpdates.add(new JSONObject().put("ts", System.currentTimeMillis()).put("type", "replaceobject")
                .put("data", new JSONObject().put("client", new JSONObject().put("camera", camera))));
    }

    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static Map<String, String> params(String query, String body) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        for (String part : new String[]{query, body}) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private String record(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String text = body.toString("UTF-8");
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + text);
        return text;
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Waits for queued updates up to the asked linger (at most 2 s here), then sends what there is. */
    private void updates(HttpExchange exchange) throws IOException {
        try {
            record(exchange);
            if (!authorized) {
                reply(exchange, 401, "");
                return;
            }
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery(), null);
            long linger = Math.min(2000, Long.parseLong(params.getOrDefault("linger", "0")));
            JSONArray list = new JSONArray();
            JSONObject first = linger > 0 ? pendingUpdates.poll(linger, TimeUnit.MILLISECONDS) : pendingUpdates.poll();
            for (JSONObject update = first; update != null; update = pendingUpdates.poll()) {
                list.put(update);
            }
            reply(exchange, 200, new JSONObject().put("ts", System.currentTimeMillis())
                    .put("count", list.length()).put("update", list).toString());
        } catch (JSONException | InterruptedException | RuntimeException e) {
            reply(exchange, 500, "");
        }
    }

    private void operations(HttpExchange exchange) throws IOException {
        try {
            String body = record(exchange);
            if (!authorized) {
                reply(exchange, 401, "");
                return;
            }
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery(), body);
            String action = params.getOrDefault("action", "");
            String id = "op-" + operationIds.incrementAndGet();
            long now = System.currentTimeMillis();
            if (action.endsWith("getEventsForDevice")) {
                reply(exchange, 200, new JSONObject().put("id", id).put("ts", now).put("status", "pending").toString());
                // the search takes a moment, as the server's does, so the client has read the
                // operation (the query's id) before the events come
                Thread.sleep(SEARCH_MILLIS);
                queueHistory(params, id, now);
            } else if (action.endsWith("stopEventUpdates")) {
                reply(exchange, 200, new JSONObject().put("id", id).put("ts", now).put("status", "success").toString());
            } else {
                reply(exchange, 404, "");
            }
        } catch (JSONException | InterruptedException | RuntimeException e) {
            reply(exchange, 500, "");
        }
    }

    /** POST {prefix}/camera/ID/newVideoStream: the live URL set for camera ID; audio*: the talk commands. */
    private void camera(HttpExchange exchange) throws IOException {
        String body = record(exchange);
        if (!authorized) {
            reply(exchange, 401, "");
            return;
        }
        String[] path = exchange.getRequestURI().getPath().substring((prefix + "/camera/").length()).split("/");
        if (path.length > 1 && path[1].startsWith("audio") && talk != null) {
            try {
                String answer = talk.command(path[1], params(exchange.getRequestURI().getRawQuery(), body));
                reply(exchange, answer == null ? 404 : 200, answer == null ? "" : answer);
            } catch (JSONException | RuntimeException e) {
                reply(exchange, 500, "");
            }
            return;
        }
        JSONObject live = liveUrls.get(path[0]);
        reply(exchange, live == null ? 404 : 200, live == null ? "" : live.toString());
    }

    /**
     * The events of the device in [startTs, endTs] (endTs -1: up to now), newest first, as the
     * historyEvents of the query (queryId, or this operation for a new open-ended query), then the
     * operation's success.
     */
    private void queueHistory(Map<String, String> params, String operationId, long now) throws JSONException {
        String queryId = params.getOrDefault("queryId", operationId);
        long startTs = Long.parseLong(params.getOrDefault("startTs", "0"));
        long endTs = Long.parseLong(params.getOrDefault("endTs", "-1"));
        long until = endTs == -1 ? now : endTs;
        List<JSONObject> found = new ArrayList<>();
        synchronized (this) {
            for (JSONObject event : eventsByDevice.getOrDefault(params.get("deviceId"), Collections.emptyList())) {
                long ts = event.getLong("ts");
                if (ts >= startTs && ts <= until) {
                    found.add(event);
                }
            }
        }
        found.sort((a, b) -> Long.compare(b.optLong("ts"), a.optLong("ts")));
        JSONObject history = new JSONObject().put("id", queryId).put("startTs", startTs).put("endTs", endTs)
                .put("events", new JSONArray(found));
        pendingUpdates.add(new JSONObject().put("ts", now).put("type", "replaceobject")
                .put("data", new JSONObject().put("historyEvents", history)));
        JSONObject operation = new JSONObject().put("id", operationId).put("ts", now).put("status", "success");
        pendingUpdates.add(new JSONObject().put("ts", now).put("type", "merge")
                .put("data", new JSONObject().put("operations", new JSONObject().put("operation", new JSONArray().put(operation)))));
    }
}
