package com.NorviLin.videoplayback;

/** Receives the status line shown under a streaming video, on the main thread. */
public interface PlaybackInfoCallback {
    /** visibility is 1 when the line is shown, 0 when it is hidden. */
    void onPlaybackInfo(String text, boolean downloading, int visibility);
}
