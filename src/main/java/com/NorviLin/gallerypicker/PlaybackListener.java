/*
 * Reacts to playback changes of the page's VideoPlayer. On any stop it records the current
 * position and shows the play button, and on every change it redraws the timeline. It writes
 * straight into the fragment's fields.
 */
package com.NorviLin.gallerypicker;

import android.view.View;

import com.NorviLin.videoplayback.VideoPlayer;

/** When the player stops by itself (end of file, stop), the page shows its play button again. */
final class PlaybackListener implements VideoPlayer.PlaybackListener {
    private final VideoPreviewFragment fragment;

    PlaybackListener(VideoPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPlaybackChanged(boolean playing) {
        if (!playing) {
            fragment.lastPosition = fragment.videoPlayer.getCurrentPosition();
            fragment.playButton.setVisibility(View.VISIBLE);
        }
        fragment.timelineView.invalidate();
    }
}
