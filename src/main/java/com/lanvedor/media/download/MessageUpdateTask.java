/*
 * A runnable that tells the store observers a message changed, passing -1 as the position;
 * MediaDownload posts it through its worker after the row is saved.
 */
package com.lanvedor.media.download;

import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.protocol.media.MediaMessage;

/** Tells the message observers, on the main thread, that a message's media changed. */
final class MessageUpdateTask implements Runnable {
    private final MessageStoreObservers observers;
    private final MediaMessage message;

    MessageUpdateTask(MessageStoreObservers observers, MediaMessage message) {
        this.observers = observers;
        this.message = message;
    }

    @Override
    public final void run() {
        observers.notifyMessageUpdated(message, -1);
    }
}
