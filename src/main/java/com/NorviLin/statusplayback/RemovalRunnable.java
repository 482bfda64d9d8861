package com.NorviLin.statusplayback;

import com.NorviLin.protocol.Message2;

import java.util.Collection;

/** After own statuses were deleted, shows the page at the adjusted position, or leaves when none is left. */
final class RemovalRunnable implements Runnable {
    private final StatusPlaybackFragment fragment;
    private final Collection<Message2> removed;
    private final int position;

    RemovalRunnable(StatusPlaybackFragment fragment, Collection<Message2> removed, int position) {
        this.fragment = fragment;
        this.removed = removed;
        this.position = position;
    }

    @Override
    public void run() {
        if (fragment.getView() == null) {
            return;
        }
        if (fragment.messages.isEmpty()) {
            StatusPlaybackFragment.Listener listener = (StatusPlaybackFragment.Listener) fragment.getActivity();
            if (listener != null) {
                listener.onNavigate(fragment.contact.rawId, true, 0, 0);
            }
            return;
        }
        StatusPlaybackFragment.updateProgress(fragment);
        fragment.position = -1;
        fragment.setPosition(Math.min(position, fragment.messages.size() - 1), 0, 0);
    }
}
