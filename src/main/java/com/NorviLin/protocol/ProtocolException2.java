/*
 * Checked exception thrown by ProtocolNode's parsing and attribute readers; fromBytes fills
 * bufString with the failed bytes as lowercase hex.
 */
package com.NorviLin.protocol;

/** A stanza that breaks the node format or lacks something the reader requires. */
public final class ProtocolException2 extends Exception {
    /** The raw stanza that failed to parse, as hex; null when the failure came after parsing. */
    public String bufString;

    public ProtocolException2(String message) {
        super(message);
    }
}
