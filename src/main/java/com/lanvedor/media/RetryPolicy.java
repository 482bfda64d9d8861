/*
 * Runs a request against endpoints supplied by a RequestClient, reporting each outcome back to the
 * client and pausing one second between retryable failures until the client has no attempts left.
 * Results are built with the static factories, whose success, retryable and status fields steer
 * the loop.
 */
package com.lanvedor.media;

import com.NorviLin.network.Endpoint;
import com.NorviLin.network.RequestClient;

public final class RetryPolicy {

    public final RequestClient client;

    public RetryPolicy(RequestClient client) {
        this.client = client;
        // Runs execute once with ok as the request, so the first endpoint the client yields is
        // treated as a success; building a policy therefore calls nextEndpoint at least once.
        execute(RetryPolicy::ok);
    }

    /**
     * Example: a 503 is marked, the thread sleeps, and the next endpoint is tried, while a 404 is
     * marked and its value returned at once. A null endpoint is marked as a non-retryable failure
     * with code 0 and retried without sleeping. If the loop runs out, the last sent result's value
     * is returned, or null if nothing was sent.
     */
    public final <T> T execute(Request<T> request) {
        Endpoint endpoint = this.client.nextEndpoint();
        Result result = null;
        while (this.client.hasAttempts()) {
            if (endpoint == null) {
                this.client.markResult(false, 0);
            } else {
                result = request.send(endpoint);
                if (result.success) {
                    return (T) result.value;
                }
                // Client errors and 505/507 end the attempts at once.
                if (result.statusCode >= 400 && result.statusCode < 500) {
                    this.client.markResult(result.retryable, result.statusCode);
                    return (T) result.value;
                }
                if (result.statusCode == 505 || result.statusCode == 507) {
                    this.client.markResult(result.retryable, result.statusCode);
                    return (T) result.value;
                }
                this.client.markResult(result.retryable, result.statusCode);
                try {
                    // Interruption restores the thread's interrupt flag and leaves the loop,
                    // returning the value of the last failed result.
                    Thread.sleep(1000L);
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            endpoint = this.client.nextEndpoint();
        }
        if (result != null) {
            return (T) result.value;
        }
        return null;
    }

    public static <T> Result<T> ok(T value) {
        return new Result<T>(value, true, true, 0);
    }

    public static <T> Result<T> withRetry(T value, boolean retryable, int statusCode) {
        return new Result<T>(value, false, retryable, statusCode);
    }

    /**
     * Its status code of 0 falls outside the early-return ranges, so execute still sleeps and
     * tries again while attempts remain.
     */
    public static <T> Result<T> fail(T value) {
        return new Result<T>(value, false, false, 0);
    }

    public interface Request<R> {

        Result<R> send(Endpoint endpoint);
    }

    public static final class Result<T> {

        final T value;
        final boolean success;
        final boolean retryable;
        final int statusCode;

        public Result(T value, boolean success, boolean retryable, int statusCode) {
            this.value = value;
            this.success = success;
            this.retryable = retryable;
            this.statusCode = statusCode;
        }
    }
}
