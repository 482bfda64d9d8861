/*
 * Plain row with no views beyond the base ConversationRow's quote, text and status.
 */
package com.NorviLin.conversationrow;

import android.content.Context;

/** A voice or audio message's row. */
public class ConversationRowAudio extends ConversationRow {
    public ConversationRowAudio(Context context) {
        super(context);
    }
}
