package com.NorviLin;

import com.NorviLin.data.MessageStoreListener;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.MediaMessage;

/** Reloads the pages when media of the chat is added or removed in the store. */
final class MediaView$CursorPageSource$1 extends MessageStoreListener {
    final MediaView.CursorPageSource this$1;

    MediaView$CursorPageSource$1(MediaView.CursorPageSource source) {
        this$1 = source;
    }

    private void changed(Message2 message) {
        if (message instanceof MediaMessage && message.key.remoteJid.equals(this$1.this$0.jid)) {
            this$1.this$0.runOnUiThread(() -> {
                this$1.requery();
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
