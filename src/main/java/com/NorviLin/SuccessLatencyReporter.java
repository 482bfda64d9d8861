/*
 * Callback that logs a request-latency event of type 4 with result 2 (succeeded), measured from
 * the given elapsedRealtime start value to now, with detail 0.
 */
package com.NorviLin;

import android.os.SystemClock;

import com.NorviLin.protocol.ResultCallback;

final class SuccessLatencyReporter implements ResultCallback {
    private final MessageDependencies deps;

    SuccessLatencyReporter(MessageDependencies deps) {
        this.deps = deps;
    }

    @Override
    public final void onResult(Long value) {
        deps.statsLogger.logLatency(4, 2, SystemClock.elapsedRealtime() - value, 0L);
    }
}
