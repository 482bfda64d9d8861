// Stand-in for the media upload/download server (a host that can't be had), for tests and the start
package com.NorviLin.testserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP server on 127.0.0.1. POST /mms/TYPE stores the body and answers
 * {"url":"http://127.0.0.1:PORT/d/N","direct_path":"/d/N?oe=...&oh=..."}; GET /d/N gives the
 * body back, 404 for an unknown one. The app is pointed at it with the media host preference
 * (Defaults.setDebugMediaHost) = {@link #host()}.
 */
public final class MediaServer implements Closeable {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public MediaServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mms/", (HttpExchange exchange) -> {
            String path = "/d/" + files.size();
            files.put(path, readAll(exchange.getRequestBody()));
            long expiry = System.currentTimeMillis() / 1000L + 14 * 24 * 3600;
            answer(exchange, 200, ("{\"url\":\"http://" + host() + path + "\",\"direct_path\":\"" + path + "?oe=" + Long.toHexString(expiry)
                    + "&oh=" + Integer.toHexString(path.hashCode()) + "\"}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/d/", (HttpExchange exchange) -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            answer(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
        });
        server.start();
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The body uploaded under a url this server handed out, or null. */
    public byte[] get(String url) {
        return files.get(url.substring(url.indexOf("/d/")));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
