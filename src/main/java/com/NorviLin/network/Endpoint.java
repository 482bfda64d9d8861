/*
 * Immutable "host:port" value that builds plain http URLs by putting the scheme in front.
 */
package com.NorviLin.network;

/** One server a request can go to, as "host:port". */
public final class Endpoint {
    public final String host;

    public Endpoint(String host) {
        this.host = host;
    }

    public final String url(String path) {
        // The path is appended unchanged right after the host, with no separator added.
        return "http://" + host + path;
    }
}
