/*
 * Base for logged events: each subclass fixes an integer code and writes its fields through an
 * EventRecorder in serialize. clone gives a shallow copy, and because the class is Cloneable the
 * wrapped exception does not arise.
 */
package com.lanvedor.fieldstats;

public abstract class FieldStatsEvent implements Cloneable
{
    final int code;
    
    public FieldStatsEvent(final int code) {
        this.code = code;
    }
    
    public abstract void serialize(final EventRecorder p0);
    
    @Override
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new InternalError(ex.toString());
        }
    }
}
