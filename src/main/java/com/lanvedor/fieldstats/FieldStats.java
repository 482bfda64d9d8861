/*
 * Holds a lazily created singleton that holds the FieldStatsLogger singleton and passes attribute
 * values on to it.
 */
package com.lanvedor.fieldstats;

/**
 * Hands on to FieldStatsLogger.
 */
public final class FieldStats
{
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile FieldStats instance;
    public final FieldStatsLogger logger;
    
    private FieldStats(final FieldStatsLogger logger) {
        this.logger = logger;
    }
    
    public static FieldStats getInstance() {
        if (FieldStats.instance == null) {
            synchronized (FieldStats.class) {
                if (FieldStats.instance == null) {
                    FieldStats.instance = new FieldStats(FieldStatsLogger.getInstance());
                }
            }
        }
        return FieldStats.instance;
    }
    
    /**
     * Sets attribute id for the events that follow; null removes it.
     */
    public final void record(final int id, final Object value) {
        // Goes through the logger's synchronized setAttribute, so calls from several threads are
        // serialized on the logger.
        this.logger.setAttribute(id, value);
    }

    /** As record: e.g. 22, where an invite to the app started (1 settings, 6 chat list). */
    public final void log(final int id, final Integer value) {
        this.record(id, value);
    }
}
