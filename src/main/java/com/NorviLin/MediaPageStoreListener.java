/*
 * Watches message store events and, for media messages of the chat the viewer shows, requeries the
 * viewer's page cursors on the UI thread. All three events take the same path.
 */
package com.NorviLin;

import com.NorviLin.data.MessageStoreListener;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.MediaMessage;

/** Reloads the pages when media of the chat is added or removed in the store. */
final class MediaPageStoreListener extends MessageStoreListener {
    final MediaView.CursorPageSource pageSource;

    MediaPageStoreListener(MediaView.CursorPageSource source) {
        pageSource = source;
    }

    private void changed(Message2 message) {
        if (message instanceof MediaMessage && message.key.remoteJid.equals(pageSource.mediaView.jid)) {
            // The store may report from any thread, and requery swaps the cursors the pager reads,
            // so the work runs on the main thread.
            pageSource.mediaView.runOnUiThread(() -> {
                pageSource.requery();
                new ObserverCountRunnable(this).run();
            });
        }
    }

    @Override
    public void onMessageAdded(Message2 message) {
        changed(message);
    }

    @Override
    public void onMessageRemoved(Message2 message) {
        changed(message);
    }

    @Override
    public void onMessageDeleted(Message2 message) {
        changed(message);
    }
}
