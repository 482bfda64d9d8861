/*
 * Click listener for the video view that hands every tap to the fragment's togglePlayback, which
 * chooses between play and pause.
 */
package com.NorviLin.gallerypicker;

import android.view.View;

/** A tap on the video plays or pauses it. */
final class PlayerClickListener implements View.OnClickListener {
    private final VideoPreviewFragment fragment;

    PlayerClickListener(VideoPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.togglePlayback();
    }
}
