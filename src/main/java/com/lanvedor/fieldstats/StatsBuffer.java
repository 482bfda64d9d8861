/*
 * Collects entries into an in-memory byte stream through put, which appends each one in the layout
 * the class comment gives. size reports how many bytes are held, writeTo copies all of them out,
 * and clear empties the buffer so it can take the next batch. Nothing leaves the buffer until
 * writeTo is called.
 */
package com.lanvedor.fieldstats;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One batch of entries, each written as tag (byte), id (int), then a value kind (byte: 0 none,
 * 1 long, 2 double, 3 UTF string) and the value. Booleans are written as long 1 or 0.
 */
abstract class StatsBuffer
{
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(this.bytes);
    
    /**
     * Only the low 8 bits of tag are written. Any Number that is not a Double or Float, such as an
     * Integer, goes out as a long. Any other non-null value must be a String, or the cast throws
     * ClassCastException. A long or double entry takes 14 bytes and a null entry takes 6.
     */
    void put(final int tag, final int id, final Object value) {
        try {
            this.out.writeByte(tag);
            this.out.writeInt(id);
            if (value == null) {
                this.out.writeByte(0);
            }
            else if (value instanceof Boolean) {
                this.out.writeByte(1);
                this.out.writeLong((Boolean) value ? 1L : 0L);
            }
            else if (value instanceof Double || value instanceof Float) {
                this.out.writeByte(2);
                this.out.writeDouble(((Number) value).doubleValue());
            }
            else if (value instanceof Number) {
                this.out.writeByte(1);
                this.out.writeLong(((Number) value).longValue());
            }
            else {
                this.out.writeByte(3);
                this.out.writeUTF((String) value);
            }
        }
        catch (IOException ex) {
            // Writes to a ByteArrayOutputStream do not fail, so this is reached only when writeUTF
            // gets a string whose encoding is longer than 65535 bytes.
            throw new AssertionError(ex);
        }
    }
    
    public void clear() {
        this.bytes.reset();
    }
    
    final int size() {
        return this.bytes.size();
    }
    
    final void writeTo(final OutputStream os) throws IOException {
        this.bytes.writeTo(os);
    }
}
