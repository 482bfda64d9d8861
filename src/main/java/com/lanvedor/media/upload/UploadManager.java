/*
 * Keeps, for each job id, the upload state and result listener that MediaUploadTask uses, and
 * performs the HTTP upload itself. register stores both, getState lets the task find its state,
 * and complete removes them and delivers the result once. upload wraps post in a RetryPolicy over
 * a single endpoint. post streams the body in 16 KiB chunks through the rate limiter while
 * reporting percent.
 */
package com.lanvedor.media.upload;

import com.NorviLin.ConnectionManager;
import com.NorviLin.config.RateConfigSource;
import com.NorviLin.core.Clock;
import com.NorviLin.network.Endpoint;
import com.NorviLin.network.RequestClient;
import com.lanvedor.media.RetryPolicy;
import com.lanvedor.media.result.MediaResult;
import com.lanvedor.media.stats.MediaJobId;
import com.lanvedor.media.transfer.RateLimiter;
import com.lanvedor.util.Log;
import com.lanvedor.util.ValueListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts encrypted media files to the media host (POST /mms/TYPE, answer {url, direct_path}),
 * with up to 3 attempts, and tells each job's listener how its upload ended.
 */
public final class UploadManager implements RateConfigSource {
    public static volatile UploadManager instance;
    private static final int CHUNK = 16 * 1024;
    private final Clock clock;
    private final ConnectionManager connectionManager;
    /**
     * Both maps are keyed by MediaJobId.value and guarded by this object's lock.
     */
    private final Map<String, UploadState> states = new HashMap<>();
    private final Map<String, ValueListener<MediaResult>> listeners = new HashMap<>();

    public UploadManager(Clock clock, ConnectionManager connectionManager) {
        this.clock = clock;
        this.connectionManager = connectionManager;
    }

    /** No limit on upload speed. */
    @Override
    public final long getRateConfig() {
        // 0 is the value RateLimiter treats as no limit, so it never sleeps.
        return 0;
    }

    public final synchronized void register(MediaJobId job, UploadState state, ValueListener<MediaResult> listener) {
        states.put(job.value, state);
        // Registering an id again replaces its earlier state and listener, which then never hear a
        // result.
        listeners.put(job.value, listener);
    }

    public final synchronized UploadState getState(MediaJobId job) {
        return states.get(job.value);
    }

    /** The job's listener hears the result (null: failed) and the job is forgotten. */
    public final void complete(MediaJobId job, MediaResult result) {
        ValueListener<MediaResult> listener;
        synchronized (this) {
            states.remove(job.value);
            // Removing under the lock and calling the listener outside it lets the listener call
            // back into this manager; a second complete for the same id finds no listener and does
            // nothing.
            listener = listeners.remove(job.value);
        }
        if (listener != null) {
            listener.accept(result);
        }
    }

    /**
     * The upload's answer as {url, direct_path}, or null when every attempt failed. progress hears
     * the percent sent.
     */
    public final JSONObject upload(String host, String type, byte[] body, RateLimiter limiter, ValueListener<Integer> progress) {
        long start = clock.now();
        RequestClient client = new RequestClient(Collections.singletonList(new Endpoint(host)), 3);
        JSONObject answer = new RetryPolicy(client).execute(endpoint -> post(endpoint.url("/mms/" + type), body, limiter, progress));
        if (answer == null) {
            // Reported only when execute returns null, once for each failed upload.
            connectionManager.report("media-upload-failed", 1);
        }
        Log.i("uploadmanager/upload " + type + " size=" + body.length + " status=" + client.lastStatus + " ms=" + (clock.now() - start));
        return answer;
    }

    private static RetryPolicy.Result<JSONObject> post(String url, byte[] body, RateLimiter limiter, ValueListener<Integer> progress) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // Fixed-length mode sends Content-Length up front and streams the body instead of
            // buffering it in the connection.
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                for (int offset = 0; offset < body.length; offset += CHUNK) {
                    int n = Math.min(CHUNK, body.length - offset);
                    limiter.throttle(n);
                    out.write(body, offset, n);
                    // Example: a 40,000-byte body is sent as 16,384, 16,384 and 7,232 bytes,
                    // reporting 40, 81 and 100. 100L keeps the percent math from overflowing int
                    // for bodies over about 21 MB; an empty body skips the loop and reports
                    // nothing.
                    progress.accept((int) ((offset + n) * 100L / body.length));
                }
            }
            int status = connection.getResponseCode();
            if (status != 200) {
                // Only 5xx statuses are marked retryable; a 4xx status is passed on with retry set
                // to false.
                return RetryPolicy.withRetry(null, status >= 500, status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
                return RetryPolicy.ok(new JSONObject(new String(answer.toByteArray(), StandardCharsets.UTF_8)));
            }
        } catch (IOException | JSONException e) {
            Log.w("uploadmanager/post " + url + " " + e);
            // Network errors and unparsable answers are marked retryable, with status 0.
            return RetryPolicy.withRetry(null, true, 0);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching cleared, and returns fail rather than
            // withRetry.
            Thread.currentThread().interrupt();
            return RetryPolicy.fail(null);
        } finally {
            if (connection != null) {
                // Disconnects on every path, including early returns and errors.
                connection.disconnect();
            }
        }
    }
}
