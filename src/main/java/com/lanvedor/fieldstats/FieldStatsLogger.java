/*
 * Keeps one process-wide batch made of three buffers: gauges, attributes and event counters.
 * logEvent copies changed attributes into the batch and appends the event. It queues a background
 * flush once the batch is large or old enough. flush writes all three buffers to a new file,
 * clears them, and trims old files. Logging, attribute changes and flushing synchronize on the
 * logger.
 */
package com.lanvedor.fieldstats;

import com.NorviLin.AppConfig;
import com.NorviLin.core.AppComponent;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

/**
 * Buffers field stats events and writes each batch to a file under files/fieldstats: the gauges,
 * then the attributes in force, then the events (a tag-3 header with the event code, then its
 * fields as counters).
 */
public final class FieldStatsLogger
{
    /**
     * A flush is queued once counterBuffer.size() reaches this value.
     */
    private static final int MAX_BATCH_BYTES = 64 * 1024;
    private static volatile FieldStatsLogger instance;
    /**
     * Gauge that is true in the first batch after start and false in the later ones.
     */
    final int statId = 1;
    /**
     * Also serves as the event-presence test: flush writes nothing when this buffer is empty.
     */
    final NumericStatsBuffer counterBuffer = new NumericStatsBuffer();
    final NumericStatsBuffer gaugeBuffer = new NumericStatsBuffer();
    private final AttributeStore attributes = new AttributeStore();
    private final AttributeBuffer attributeBuffer = new AttributeBuffer();
    private final EventRecorder recorder = new EventRecorder(this);
    /**
     * Starts the age clock for the send interval. It is reset on every flush, empty or not.
     */
    private long batchStart = System.currentTimeMillis();
    /**
     * Keeps a second FlushRunnable from being queued before the first one has run flush.
     */
    private boolean flushQueued;
    
    FieldStatsLogger() {
        // Put only here. flush clears the gauge buffer, so from this code only the first written
        // batch carries this gauge.
        this.gaugeBuffer.putGauge(this.statId, Boolean.TRUE);
    }
    
    public static FieldStatsLogger getInstance() {
        if (FieldStatsLogger.instance == null) {
            synchronized (FieldStatsLogger.class) {
                if (FieldStatsLogger.instance == null) {
                    FieldStatsLogger.instance = new FieldStatsLogger();
                }
            }
        }
        return FieldStatsLogger.instance;
    }
    
    /**
     * The four overloads below all reduce to logEvent(event, weight), with a null weight unless
     * one is given.
     */
    public final void logEvent(final FieldStatsEvent event) {
        this.logEvent(event, null);
    }
    
    public final void log(final FieldStatsEvent event) {
        this.logEvent(event, null);
    }
    
    public final void log(final FieldStatsEvent event, final Integer weight) {
        this.logEvent(event, weight);
    }
    
    public final void record(final FieldStatsEvent event) {
        this.logEvent(event, null);
    }
    
    /**
     * weight is how many events this one stands for (null for one); it is kept in the header.
     * A batch that is full or older than the send interval is flushed on the background executor.
     */
    public final synchronized void logEvent(final FieldStatsEvent event, final Integer weight) {
        // Copies only the attributes whose value differs from the buffered one. Because flush
        // clears attributeBuffer, the first event of each batch copies every current attribute
        // again.
        for (final Map.Entry<Integer, AttributeValue> entry : this.attributes.values.entrySet()) {
            if (!entry.getValue().equals(this.attributeBuffer.attributes.get(entry.getKey()))) {
                this.attributeBuffer.putValue(entry.getKey(), entry.getValue());
            }
        }
        // The header goes in before serialize adds the event's fields, so the fields follow their
        // event code in the stream.
        this.counterBuffer.put(3, event.code, weight);
        event.serialize(this.recorder);
        // Age is checked only when an event is logged, so an idle batch waits for the next event.
        // With a 60-second interval, an event logged 60,000 ms after batchStart queues the flush.
        if (!this.flushQueued && (this.counterBuffer.size() >= MAX_BATCH_BYTES
                || System.currentTimeMillis() - this.batchStart >= AppConfig.fieldstatsSendIntervalSeconds * 1000L)) {
            this.flushQueued = true;
            // The flush runs later on AppInfo's executor, so events logged in the meantime land in
            // the same batch.
            AppInfo.getInstance().execute(new FlushRunnable(this));
        }
    }
    
    /**
     * Logs the event and flushes its batch on the calling thread.
     */
    public final void logEventNow(final FieldStatsEvent event) {
        this.logEvent(event, null);
        // Runs on the caller's thread. If logEvent also queued a flush, that later run finds the
        // buffers empty and returns early.
        new FlushRunnable(this).run();
    }
    
    /**
     * Sets an attribute that the following events carry; null removes it.
     */
    final synchronized void setAttribute(final int id, final Object value) {
        this.attributes.putValue(id, value);
    }
    
    /**
     * Writes the batch, if it holds any event, to a new file and keeps only the newest
     * AppConfig.wamBufferCount files.
     */
    public final synchronized void flush() {
        // Both are reset before the empty check, so even an empty flush restarts the interval and
        // allows a new flush to be queued.
        this.flushQueued = false;
        this.batchStart = System.currentTimeMillis();
        if (this.counterBuffer.size() == 0) {
            return;
        }
        final File dir = new File(AppComponent.instance.context.getFilesDir(), "fieldstats");
        // File names are epoch milliseconds. If a name is taken the value is bumped by one, so two
        // flushes in the same millisecond write t and t+1.
        long name = this.batchStart;
        File file;
        while ((file = new File(dir, String.valueOf(name))).exists()) {
            ++name;
        }
        try {
            // The mkdirs result is ignored. If the folder can't be made, FileOutputStream throws,
            // and the catch below logs the failure.
            dir.mkdirs();
            final OutputStream os = new FileOutputStream(file);
            try {
                // Writes the gauges, then the attributes, then the events, as the reader expects.
                this.gaugeBuffer.writeTo(os);
                this.attributeBuffer.writeTo(os);
                this.counterBuffer.writeTo(os);
            }
            finally {
                os.close();
            }
            Log.i("fieldstats/flush " + file.getName() + " bytes:" + file.length());
        }
        catch (IOException ex) {
            Log.e("fieldstats/flush failed", ex);
        }
        // The buffers are cleared even after a failed write, so that batch is dropped, not
        // retried.
        this.gaugeBuffer.clear();
        this.attributeBuffer.clear();
        this.counterBuffer.clear();
        final File[] files = dir.listFiles();
        if (files != null && files.length > AppConfig.wamBufferCount) {
            // Files sort by name. Millisecond names with the same digit count sort oldest first,
            // so with 5 files and a limit of 3 the first 2 are deleted.
            Arrays.sort(files);
            for (int i = 0; i < files.length - AppConfig.wamBufferCount; ++i) {
                files[i].delete();
            }
        }
    }
}
