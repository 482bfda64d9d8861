package com.facebook.tiles;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/** Stand-in for the vendor maps SDK's tile fetcher (not rebuilt): a plain URL read with timeouts. */
public class HttpFetcher {
    public static final HttpFetcher instance = new HttpFetcher();

    public InputStream openStream(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection.getInputStream();
    }
}
