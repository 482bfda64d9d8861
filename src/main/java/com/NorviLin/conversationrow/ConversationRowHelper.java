/*
 * Static helper holder that is never instantiated.
 */
package com.NorviLin.conversationrow;

import com.NorviLin.protocol.Message2;

/** Shared helpers of the chat rows. */
public final class ConversationRowHelper {
    private ConversationRowHelper() {
    }

    /** The transition name a message's media view carries in the chat, the chat info card and the viewer alike. */
    public static String getTransitionName(Message2 message) {
        // Built from the message key alone: for example, remoteJid a, fromMe true and id X give
        // thumb-transition-a-true-X.
        return "thumb-transition-" + message.key.remoteJid + "-" + message.key.fromMe + "-" + message.key.id;
    }
}
