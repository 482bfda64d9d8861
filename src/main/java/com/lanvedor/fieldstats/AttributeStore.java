/*
 * Keeps the current attribute values by integer id. putValue wraps a non-null object in an
 * AttributeValue, which normalizes booleans and numbers to doubles, and a null argument removes
 * the id. For an id never set, getValue returns one shared wrapper around null instead of a null
 * reference.
 */
package com.lanvedor.fieldstats;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public final class AttributeStore
{
    private static final AttributeValue NULL_VALUE;
    @SuppressLint({ "UseSparseArrays" })
    public final Map<Integer, AttributeValue> values;
    
    static {
        NULL_VALUE = new AttributeValue(null);
    }
    
    AttributeStore() {
        this.values = new HashMap<Integer, AttributeValue>();
    }
    
    final AttributeValue getValue(final int n) {
        if (!this.values.containsKey(n)) {
            return AttributeStore.NULL_VALUE;
        }
        return this.values.get(n);
    }
    
    final void putValue(final int n, final Object o) {
        if (o == null) {
            this.values.remove(n);
            return;
        }
        final AttributeValue value = new AttributeValue(o);
        // An equal existing value is left in place: putting Integer 1 after true keeps the stored
        // entry, since both normalize to 1.0.
        if (this.values.containsKey(n) && this.values.get(n).equals(value)) {
            return;
        }
        this.values.put(n, value);
    }
}
