/*
 * Flushes the owning FieldStatsLogger: run first enables the AbTestConfig instance, then calls
 * flush, and finally writes false as the gauge under the owner's statId.
 */
package com.lanvedor.fieldstats;

import com.NorviLin.core.AbTestConfig;

final class FlushRunnable implements Runnable
{
    private final FieldStatsLogger owner;
    
    FlushRunnable(final FieldStatsLogger owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        final FieldStatsLogger owner = this.owner;
        AbTestConfig.getInstance().setEnabled(true);
        owner.flush();
        owner.gaugeBuffer.putGauge(owner.statId, Boolean.FALSE);
    }
}
