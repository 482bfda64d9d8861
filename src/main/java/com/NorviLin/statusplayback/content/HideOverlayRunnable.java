/*
 * Wraps the host's hideOverlay(false, true) call as a Runnable so it can be posted with a delay
 * and removed again.
 */
package com.NorviLin.statusplayback.content;

final class HideOverlayRunnable implements Runnable {
    private final StatusPlaybackHost host;

    HideOverlayRunnable(StatusPlaybackHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        this.host.hideOverlay(false, true);
    }
}
