package com.NorviLin.statusplayback;

import com.NorviLin.data.StatusStore;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.AppInfo;

/** Marks a played status seen in the status list and tells the host; hidden tells it the read receipt was held back. */
final class MarkSeenTask implements Runnable {
    private final BaseStatusPlaybackFragment.PlaybackController controller;
    private final Message2 message;
    private final Message2 immediate;
    private final Message2 next;
    private final boolean hidden;

    MarkSeenTask(BaseStatusPlaybackFragment.PlaybackController controller, Message2 message, Message2 immediate, Message2 next, boolean hidden) {
        this.controller = controller;
        this.message = message;
        this.immediate = immediate;
        this.next = next;
        this.hidden = hidden;
    }

    @Override
    public void run() {
        AppInfo.getInstance().execute(() -> StatusStore.getInstance().markSeen(message));
        StatusPlaybackFragment.Listener listener = controller.getMenuOpener();
        if (listener != null) {
            listener.onStatusSeen(message);
        }
    }
}
