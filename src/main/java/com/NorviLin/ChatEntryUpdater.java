/*
 * A Runnable that writes one contact entry to the handler's contact info store, so that the write
 * can be posted to run later.
 */
package com.NorviLin;

import com.NorviLin.data.ChatEntry2;

/** Writes a contact entry whose received-message flag the receive path just set. */
final class ChatEntryUpdater implements Runnable {
    private final IncomingMessageHandler handler;
    private final ChatEntry2 entry;

    ChatEntryUpdater(IncomingMessageHandler handler, ChatEntry2 entry) {
        this.handler = handler;
        this.entry = entry;
    }

    @Override
    public void run() {
        handler.contactInfoStore.update(entry);
    }
}
