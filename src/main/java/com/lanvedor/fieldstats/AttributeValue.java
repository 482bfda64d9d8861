/*
 * Normalizes an attribute to one of three forms: null, a Double, or a String. Booleans become 1.0
 * or 0.0, any Number becomes its double value, and any other type throws IllegalArgumentException.
 * equals compares the normalized values, so Integer 5 and Long 5 are equal.
 */
package com.lanvedor.fieldstats;

final class AttributeValue
{
    final Object value;
    
    AttributeValue(final Object o) {
        if (o == null) {
            value = o;
            return;
        }
        if (o instanceof Boolean) {
            double n;
            if ((Boolean) o) {
                n = 1.0;
            }
            else {
                n = 0.0;
            }
            value = n;
            return;
        }
        if (o instanceof Number) {
            // Longs beyond 2^53 lose precision here, so 2^53 and 2^53 + 1 become the same double
            // and compare equal.
            value = ((Number)o).doubleValue();
            return;
        }
        if (o instanceof String) {
            value = o;
            return;
        }
        throw new IllegalArgumentException("Attribute type must be Boolean, Number, or String");
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (this.getClass() != o.getClass()) {
            return false;
        }
        final AttributeValue attributeValue = (AttributeValue)o;
        if (this.value != null && attributeValue.value != null) {
            // Double.equals treats 0.0 and -0.0 as different and NaN as equal to NaN.
            return this.value == attributeValue.value || this.value.equals(attributeValue.value);
        }
        return this.value == attributeValue.value;
    }
}
