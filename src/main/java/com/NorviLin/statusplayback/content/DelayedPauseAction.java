package com.NorviLin.statusplayback.content;

/** Pauses the page again once a playback that was starting has had time to start. */
final class DelayedPauseAction implements Runnable {
    private final StatusMediaContent content;

    DelayedPauseAction(StatusMediaContent content) {
        this.content = content;
    }

    @Override
    public void run() {
        content.pause();
    }
}
