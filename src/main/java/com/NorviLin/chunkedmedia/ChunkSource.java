/*
 * Tracks a media file that a download writes out of order while it plays. writeChunk puts the
 * bytes on disk, then merges their range into a sorted map of written spans. Readers ask how many
 * bytes lie ahead of a position before reading. Listeners hear of each chunk, of completion, of
 * state changes and of a file swap. The range map is guarded by the instance lock. The file and
 * state are volatile so other threads see changes without it.
 */
package com.NorviLin.chunkedmedia;

import com.lanvedor.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A media file that a download fills in chunks at any offset while it plays. It records which byte
 * ranges are on disk, tells listeners as chunks land, and can swap in another copy of the file.
 */
public final class ChunkSource {
    public static final int STATE_PAUSED = 1;
    public static final int STATE_STREAMING = 3;

    public interface Listener {
        void onChunkChanged(ChunkSource source);

        void onHotSwap();

        void onStateChanged(int state);

        void onChunkRemoved(ChunkSource source);

        void onReady();
    }

    public final SeekScheduler seekScheduler = new SeekScheduler();
    private final long totalLength;
    /** Written ranges, start to end (exclusive), merged so none touch. */
    private final TreeMap<Long, Long> ranges = new TreeMap<>();
    /**
     * Copy-on-write, so listeners may be added or removed while an event is being delivered.
     * addIfAbsent keeps one listener from hearing each event twice.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile File file;
    private volatile int state = STATE_STREAMING;

    public ChunkSource(File file, long totalLength) {
        this.file = file;
        this.totalLength = totalLength;
    }

    public File getFile() {
        return file;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public int getState() {
        return state;
    }

    /** True while some byte of the file has not arrived yet. */
    public synchronized boolean isDownloading() {
        // Complete only when a single range starts at 0 and reaches totalLength. An empty map
        // short-circuits on the size test and counts as still downloading.
        return ranges.size() != 1 || ranges.firstKey() != 0 || ranges.firstEntry().getValue() < totalLength;
    }

    public boolean isAvailable(long position) {
        return getAvailableLength(position) > 0;
    }

    /** Bytes on disk from position up to the next gap. */
    public synchronized long getAvailableLength(long position) {
        Map.Entry<Long, Long> range = ranges.floorEntry(position);
        // End is exclusive: with a range 0 to 100, position 40 gives 60 and position 100 gives 0.
        return range == null || range.getValue() <= position ? 0 : range.getValue() - position;
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Writes a downloaded chunk at its offset, then makes it readable. */
    public void writeChunk(long offset, byte[] data, int count) throws IOException {
        // The bytes are written before the range is recorded, so a reader never sees a range whose
        // bytes are not yet on disk. The write takes the current file, so after swapFile new
        // chunks go to the new copy.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.seek(offset);
            out.write(data, 0, count);
        }
        boolean complete;
        synchronized (this) {
            long start = offset;
            long end = offset + count;
            // A range ending exactly at offset counts as touching and is absorbed, so adjacent
            // chunks merge into one.
            Map.Entry<Long, Long> before = ranges.floorEntry(start);
            if (before != null && before.getValue() >= start) {
                start = before.getKey();
                end = Math.max(end, before.getValue());
            }
            Map.Entry<Long, Long> next;
            // Swallows every later range that starts within the new span. With ranges 0–100 and
            // 150–200, a chunk at 90 of 70 bytes first becomes 0–160, then absorbs 150–200 and
            // leaves one range, 0–200.
            while ((next = ranges.ceilingEntry(start)) != null && next.getKey() <= end) {
                end = Math.max(end, next.getValue());
                ranges.remove(next.getKey());
            }
            ranges.put(start, end);
            // Read under the same lock so it reflects this merge. onReady fires for every write
            // that leaves the file complete, including a repeated chunk after completion.
            complete = !isDownloading();
        }
        // Listeners run outside the lock, so they may call back into this source without
        // deadlocking.
        for (Listener listener : listeners) {
            listener.onChunkChanged(this);
            if (complete) {
                listener.onReady();
            }
        }
    }

    public void setState(int state) {
        this.state = state;
        for (Listener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    /** Points readers at another copy of the same bytes, e.g. the finished file moved into place. */
    public void swapFile(File newFile) {
        Log.i("chunkedmedia/hotswap " + newFile);
        file = newFile;
        for (Listener listener : listeners) {
            listener.onHotSwap();
        }
    }
}
