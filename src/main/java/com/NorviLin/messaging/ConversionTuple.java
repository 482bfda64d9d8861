/*
 * Immutable record of where a chat came from, with one validity check over its fields.
 */
package com.NorviLin.messaging;

import android.text.TextUtils;

/** Where a chat came from (an ad or link: source and its data) and when it was first and last used. */
public final class ConversionTuple {
    public final String jid;
    public final String data;
    public final String source;
    public final long lastInteraction;
    public final long firstInteraction;

    public ConversionTuple(String jid, String data, String source, long lastInteraction, long firstInteraction) {
        this.jid = jid;
        this.data = data;
        this.source = source;
        this.lastInteraction = lastInteraction;
        this.firstInteraction = firstInteraction;
    }

    /** Without a chat, data or source, or with interaction times out of order. */
    public boolean isInvalid() {
        // TextUtils.isEmpty treats null and "" alike. The times must be positive and in order, and
        // equal times pass: first 100 and last 100 is valid, while first 100 with last 99, or a
        // first of 0, is invalid.
        return TextUtils.isEmpty(jid) || TextUtils.isEmpty(data) || TextUtils.isEmpty(source)
                || firstInteraction <= 0 || lastInteraction < firstInteraction;
    }
}
