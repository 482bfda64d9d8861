/*
 * Holds the read position that the download should fill from. A PositionTask carries a position
 * and stores it when run on the main-looper handler. pendingTask is a public slot for such a task,
 * and getPosition reads the latest stored value.
 */
package com.NorviLin.chunkedmedia;

import android.os.Handler;
import android.os.Looper;

import com.lanvedor.util.Log;

/**
 * Tells the download where the player reads from, once a new position has held for a while, so it
 * fetches the chunks there first.
 */
public final class SeekScheduler {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable pendingTask;
    /**
     * Volatile, because PositionTask writes it on the main thread while getPosition may be called
     * from any thread.
     */
    private volatile long position;

    /** The read position the download should fill from. */
    public long getPosition() {
        return position;
    }

    public final class PositionTask implements Runnable {
        private final long position;

        public PositionTask(long position) {
            this.position = position;
        }

        @Override
        public void run() {
            Log.i("chunkedmedia/seek position=" + position);
            SeekScheduler.this.position = position;
        }
    }
}
