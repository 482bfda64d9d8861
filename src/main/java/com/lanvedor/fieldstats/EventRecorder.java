/*
 * Writes an event's fields to the owning logger's counter buffer by id. record skips null values,
 * so unset fields are left out.
 */
package com.lanvedor.fieldstats;

public final class EventRecorder
{
    private final FieldStatsLogger owner;
    
    EventRecorder(final FieldStatsLogger owner) {
        this.owner = owner;
    }
    
    public final void record(final int n, final Object o) {
        final FieldStatsLogger owner = this.owner;
        if (o != null) {
            owner.counterBuffer.putCounter(n, o);
        }
    }
}
