/*
 * Round-robin cursor and attempt counter for one request. A caller loops while hasAttempts is
 * true, takes nextEndpoint, and reports each outcome with markResult. The endpoint cursor and the
 * attempt count are kept separately, and the class has no locking.
 */
package com.NorviLin.network;

import java.util.List;

/**
 * Hands out the endpoints of a request in turn and counts its attempts: it stops after
 * maxAttempts, or at once after an answer that is not worth retrying.
 */
public final class RequestClient {
    private final List<Endpoint> endpoints;
    private final int maxAttempts;
    private int attempts;
    private int next;
    private boolean stopped;
    public int lastStatus;

    public RequestClient(List<Endpoint> endpoints, int maxAttempts) {
        this.endpoints = endpoints;
        this.maxAttempts = maxAttempts;
    }

    public final Endpoint nextEndpoint() {
        if (endpoints.isEmpty()) {
            return null;
        }
        // next keeps growing while the modulo wraps it: with three endpoints, successive calls
        // pick indexes 0, 1, 2, 0.
        return endpoints.get(next++ % endpoints.size());
    }

    public final boolean hasAttempts() {
        // With maxAttempts 0 this is false from the start.
        return !stopped && attempts < maxAttempts;
    }

    public final void markResult(boolean retryable, int status) {
        attempts++;
        lastStatus = status;
        // A non-retryable answer stops further attempts even while some are left; lastStatus keeps
        // the most recent status whatever it was.
        if (!retryable) {
            stopped = true;
        }
    }
}
