/*
 * Handles the caption's read-more action by expanding the caption, pausing playback so the item
 * does not run out while reading, and showing the overlay.
 */
package com.NorviLin.statusplayback.content;

import com.NorviLin.ReadMoreTextView;

final class CaptionReadMoreListener implements ReadMoreTextView.OnReadMoreListener {
    private final StatusPlaybackHost host;

    CaptionReadMoreListener(StatusPlaybackHost host) {
        this.host = host;
    }

    @Override
    public final boolean onReadMore() {
        StatusPlaybackHost host = this.host;
        host.captionView.setExpanded(true);
        host.pausePlayback();
        host.showOverlay();
        return true;
    }
}
