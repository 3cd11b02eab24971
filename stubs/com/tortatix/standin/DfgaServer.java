// Stand-in for the DFGA analytics (log) server the analytics SDK talks to. It runs on loopback
// (JDK HttpServer, port chosen by the caller, 0 for any free one) and answers the SDK's calls:
// client and monitor upload config from its own settings, event uploads (gzip or plain) and
// reports, which it keeps for tests to read and prints (each event's key and values), and the
// game id, game config (three update files it serves itself) and MD5 report calls. The SDK
// reaches it through its log domain setting (DfgaConfig clientLogDomain, set by the SDK's
// setStatisticsDomain).
package com.tortatix.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class DfgaServer extends LoopbackServer {
    private static final int FILE_COUNT = 3;

    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private volatile int clientInterval = 10;
    private volatile int clientPiece = 10;
    private volatile int monitorInterval = 60;
    private volatile int monitorPiece = 10;
    private volatile int uploadCode = 0;
    private volatile String fileDomain;

    /** The domain to give the SDK, "http://127.0.0.1:port". */
    public String getDomain() {
        return "http://127.0.0.1:" + getPort();
    }

    public void setClientConfig(int interval, int piece) {
        clientInterval = interval;
        clientPiece = piece;
    }

    public void setMonitorConfig(int interval, int piece) {
        monitorInterval = interval;
        monitorPiece = piece;
    }

    /** The code uploads are answered with; anything but 0 refuses them (they are not kept). */
    public void setUploadCode(int code) {
        uploadCode = code;
    }

    /** The domain the game config lists the update files on; null (the default) for its own. */
    public void setFileDomain(String domain) {
        fileDomain = domain;
    }

    /** Events of the accepted uploads, in order. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** Paths of all requests, in order. */
    public synchronized List<String> paths() {
        return new ArrayList<>(paths);
    }

    /** Waits up to timeoutMillis for an accepted event with this key; null when none came. */
    public synchronized JsonObject awaitEvent(String eventKey, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (JsonObject event : events) {
                if (eventKey.equals(event.get("eventKey").getAsString())) {
                    return event;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    /** Waits up to timeoutMillis for a report with this code; null when none came. */
    public synchronized JsonObject awaitReport(String code, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (JsonObject report : reports) {
                if (code.equals(report.getAsJsonObject("event").get("code").getAsString())) {
                    return report;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = readBody(exchange);
        synchronized (this) {
            paths.add(path);
        }
        Object reply;
        if (path.equals("/dfga/config/client")) {
            reply = configReply(query, clientInterval, clientPiece);
        } else if (path.equals("/dfga/config/monitor")) {
            reply = configReply(query, monitorInterval, monitorPiece);
        } else if (path.equals("/dfga/event")) {
            reply = acceptUpload(body);
        } else if (path.equals("/dfga/report")) {
            keep(reports, new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            reply = codeReply(0, null);
        } else if (path.equals("/dfga/game/id")) {
            Map<String, Object> data = new HashMap<>();
            data.put("gameId", query.get("appId") + "-" + query.get("taskId"));
            reply = codeReply(0, data);
        } else if (path.equals("/dfga/game/config")) {
            Map<String, Object> data = new HashMap<>();
            for (int i = 1; i <= FILE_COUNT; i++) {
                data.put("url" + i, (fileDomain != null ? fileDomain : getDomain()) + "/dfga/game/file/" + i);
            }
            reply = codeReply(0, data);
        } else if (path.startsWith("/dfga/game/file/")) {
            send(exchange, 200, fileContent(path.substring(path.lastIndexOf('/') + 1)));
            return;
        } else if (path.equals("/dfga/game/md5")) {
            reply = checkMd5(body);
        } else {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> configReply(Map<String, String> query, int interval, int piece) {
        Map<String, Object> config = new HashMap<>();
        config.put("appId", query.get("appId"));
        config.put("interval", interval);
        config.put("piece", piece);
        Map<String, Object> reply = codeReply(0, null);
        reply.put("message", "");
        reply.put("config", config);
        return reply;
    }

    private Map<String, Object> acceptUpload(byte[] body) {
        int code = uploadCode;
        if (code == 0) {
            JsonObject upload = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement element : upload.getAsJsonArray("events")) {
                JsonObject event = element.getAsJsonObject();
                keep(events, event);
                System.out.println("DFGA event " + event.get("eventKey").getAsString()
                        + (event.has("hint") ? " " + event.get("hint").getAsString() : ""));
            }
        }
        return codeReply(code, null);
    }

    /** Code 0 when the MD5s match the served files in order, else 1. */
    private Map<String, Object> checkMd5(byte[] body) {
        JsonArray md5s = new JsonParser().parse(new String(body, StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("md5");
        boolean match = md5s.size() == FILE_COUNT;
        for (int i = 0; match && i < FILE_COUNT; i++) {
            match = md5(fileContent(String.valueOf(i + 1))).equals(md5s.get(i).getAsString());
        }
        return codeReply(match ? 0 : 1, null);
    }

    private synchronized void keep(List<JsonObject> list, JsonObject item) {
        list.add(item);
        notifyAll();
    }

    private static Map<String, Object> codeReply(int code, Object data) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", code);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    private static byte[] fileContent(String number) {
        return ("update file " + number + "\n").getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
