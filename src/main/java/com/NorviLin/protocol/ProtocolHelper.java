/*
 * Bundles a message key factory and a jid resolver into one object with final fields, so both can
 * be passed along together.
 */
package com.NorviLin.protocol;

import com.NorviLin.jid.JidResolver;

/** What a payment request message is addressed with: new message keys and parsed jids. */
public final class ProtocolHelper {
    public final MessageFactory keyFactory;
    public final JidResolver jidParser;

    public ProtocolHelper(MessageFactory keyFactory, JidResolver jidParser) {
        this.keyFactory = keyFactory;
        this.jidParser = jidParser;
    }
}
