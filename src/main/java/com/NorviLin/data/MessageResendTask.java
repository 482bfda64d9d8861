/*
 * Clears the chat of the message's remote JID, skipping only a broadcast JID for which the group
 * manager reports no participant. It then always sends what-code 13 with the message to the
 * notifier handler.
 */
package com.NorviLin.data;

import android.os.Message;

import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;

final class MessageResendTask implements Runnable {

    private final MessageStore messageStore;
    private final Message2 message;

    MessageResendTask(MessageStore messageStore, Message2 message) {
        this.messageStore = messageStore;
        this.message = message;
    }

    @Override
    public final void run() {
        MessageStore messageStore = this.messageStore;
        Message2 msg = this.message;
        // Example: a non-broadcast JID is always cleared, while a broadcast JID is cleared only
        // when isParticipant returns true.
        if (!JidUtils.isBroadcast(msg.key.remoteJid) || messageStore.groupManager.isParticipant(msg.key.remoteJid)) {
            messageStore.clearChat(msg.key.remoteJid);
        }
        Message.obtain(messageStore.notifier.handler, 13, msg).sendToTarget();
    }
}
