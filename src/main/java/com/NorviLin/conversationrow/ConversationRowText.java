/*
 * Plain row with no views beyond the base ConversationRow's quote, text and status.
 */
package com.NorviLin.conversationrow;

import android.content.Context;

/** A text message's row. */
public class ConversationRowText extends ConversationRow {
    public ConversationRowText(Context context) {
        super(context);
    }
}
