/*
 * Extracts the numeric code from an iq error reply, mapping every missing or unreadable code to 0.
 */
package com.NorviLin.protocol;

/** Reads iq error replies. */
public final class ErrorParser {
    private ErrorParser() {
    }

    /** The code of the reply's &lt;error code&gt;; 0 when it has none or it is no number. */
    public static int parse(ProtocolNode node) {
        // node itself must not be null.
        ProtocolNode error = node.getChild("error");
        try {
            return error == null ? 0 : error.getAttributeInt("code", 0);
        } catch (ProtocolException2 e) {
            return 0;
        }
    }
}
