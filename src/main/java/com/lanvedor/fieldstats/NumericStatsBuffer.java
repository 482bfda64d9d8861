/*
 * Writes gauges and counters into the shared StatsBuffer under kinds 1 and 2, beside the kind 0
 * used for attributes.
 */
package com.lanvedor.fieldstats;

final class NumericStatsBuffer extends StatsBuffer
{
    public final void putGauge(final int n, final Object o) {
        super.put(1, n, o);
    }
    
    public final void putCounter(final int n, final Object o) {
        super.put(2, n, o);
    }
}
