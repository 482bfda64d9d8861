// Stand-in for the Plus theme servers (203.0.113.10, 203.0.113.20 and the updates.example files host:
// Themes.xml, Themes-D.xml, the theme and wallpaper files, the like counters) and for the update server
// (WA.txt, the version JSON, the APKs), hosts that can't be had, for tests and the start
package com.NorviLin.testserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP server on 127.0.0.1 answering GET and HEAD with the file at the request's path under root,
 * or 404. A ".php" path with a query "t=NAME" is a counter: it adds one to the number in the file
 * root/PATH-without-.php/NAME and answers the new count. The app is pointed at it with the utils
 * preferences "debug_themes_base" and "debug_update_base" = {@link #baseUrl()}.
 */
public final class ThemeServer implements Closeable {
    private final HttpServer server;
    /** Requests are served at once, each on its own thread (the updater opens the APK twice at the same time). */
    private final ExecutorService requests = Executors.newCachedThreadPool();

    public ThemeServer(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            File file = new File(root, path);
            byte[] body;
            if (path.endsWith(".php") && query != null && query.startsWith("t=")) {
                body = count(new File(root, path.substring(0, path.length() - 4) + "/" + query.substring(2)));
            } else {
                body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(body != null ? 200 : 404, head || body == null || body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!head && body != null) {
                    out.write(body);
                }
            }
        });
        server.setExecutor(requests);
        server.start();
    }

    private static synchronized byte[] count(File counter) throws IOException {
        long value = counter.isFile() ? Long.parseLong(new String(Files.readAllBytes(counter.toPath()), StandardCharsets.UTF_8).trim()) : 0;
        counter.getParentFile().mkdirs();
        byte[] body = Long.toString(value + 1).getBytes(StandardCharsets.UTF_8);
        Files.write(counter.toPath(), body);
        return body;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
        requests.shutdownNow();
    }
}
