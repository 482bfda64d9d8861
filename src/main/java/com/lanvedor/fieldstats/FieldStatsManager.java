/*
 * Holds a lazily created singleton that gives out the shared FieldStatsLogger as eventLogger.
 */
package com.lanvedor.fieldstats;

/**
 * Hands on to FieldStatsLogger.
 */
public final class FieldStatsManager
{
    private static volatile FieldStatsManager instance;
    /**
     * This is the same object as FieldStatsLogger.getInstance(), so events logged through here
     * share its batch.
     */
    public final FieldStatsLogger eventLogger;
    
    private FieldStatsManager(final FieldStatsLogger eventLogger) {
        this.eventLogger = eventLogger;
    }
    
    public static FieldStatsManager getInstance() {
        if (FieldStatsManager.instance == null) {
            synchronized (FieldStatsManager.class) {
                if (FieldStatsManager.instance == null) {
                    FieldStatsManager.instance = new FieldStatsManager(FieldStatsLogger.getInstance());
                }
            }
        }
        return FieldStatsManager.instance;
    }
}
