// Stand-in for the GIF search web service (gif_search providers), a host that can't be had, for tests
package com.NorviLin.testserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP server on 127.0.0.1 answering a path ("/trending", "/search", a GIF's file) with the body put for it, or
 * 404. The app is pointed at it with the default preference "debug_gif_search_base" = {@link #baseUrl()}.
 */
public final class GifServer implements Closeable {
    private final HttpServer server;
    private final Map<String, String> bodies = new ConcurrentHashMap<>();

    public GifServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            String json = bodies.get(exchange.getRequestURI().getPath());
            byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(json == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void put(String path, String json) {
        bodies.put(path, json);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
