/*
 * Extends StatsBuffer by writing each attribute both to the base buffer, under kind 0, and to a
 * map keyed by attribute id. The map lets hasValue tell whether an id was written since the last
 * clear, and clear empties both stores together.
 */
package com.lanvedor.fieldstats;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

final class AttributeBuffer extends StatsBuffer
{
    @SuppressLint({ "UseSparseArrays" })
    final Map<Integer, AttributeValue> attributes;
    
    AttributeBuffer() {
        this.attributes = new HashMap<Integer, AttributeValue>();
    }
    
    @Override
    public final void clear() {
        super.clear();
        this.attributes.clear();
    }
    
    public final void putValue(final int n, final AttributeValue attributeValue) {
        // attributeValue must not be null, since its value field is read before anything is
        // stored.
        super.put(0, n, attributeValue.value);
        this.attributes.put(n, attributeValue);
    }
    
    public final boolean hasValue(final int n) {
        return this.attributes.containsKey(n);
    }
}
