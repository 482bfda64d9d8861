/*
 * Posted by finish to report the end of an item; it checks the pause flag again when it runs, so
 * pausing between post and run cancels the completion.
 */
package com.NorviLin.statusplayback.content;

final class CompletionRunnable implements Runnable {
    private final StatusPlaybackHost host;

    CompletionRunnable(StatusPlaybackHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        StatusPlaybackHost host = this.host;
        if (!host.paused) {
            host.playing = false;
            host.controller.onContentComplete();
        }
    }
}
