package com.NorviLin.statusplayback.content;

import android.os.SystemClock;

/** A status item's shown time: it runs between start and pause and can be set back; duration is how long the item shows. */
final class PlaybackTimer {
    final long duration;
    private long elapsed;
    private long startedAt = -1L;

    PlaybackTimer(long duration) {
        this.duration = duration;
    }

    long getElapsed() {
        return this.startedAt < 0L ? this.elapsed : this.elapsed + SystemClock.uptimeMillis() - this.startedAt;
    }

    void setElapsed(long elapsed) {
        this.elapsed = elapsed;
        if (this.startedAt >= 0L) {
            this.startedAt = SystemClock.uptimeMillis();
        }
    }

    void start() {
        if (this.startedAt < 0L) {
            this.startedAt = SystemClock.uptimeMillis();
        }
    }

    void pause() {
        this.elapsed = getElapsed();
        this.startedAt = -1L;
    }

    void restart() {
        setElapsed(0L);
        start();
    }
}
