/*
 * Flips the fragment's isVideo flag and brings the icon, the timeline's trim limit, the size label
 * and playback into line with it.
 */
package com.NorviLin.gallerypicker;

import android.view.View;

import com.NorviLin.R;

/**
 * Switches the page between sending a video and sending a looping GIF (isVideo): a GIF is capped at
 * 7 s, so the timeline limit and the size estimate follow.
 */
final class GifToggleListener implements View.OnClickListener {
    private final VideoPreviewFragment fragment;

    GifToggleListener(VideoPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        VideoPreviewFragment f = fragment;
        f.isVideo = !f.isVideo;
        f.gifToggle.setImageResource(f.isVideo ? R.drawable.ic_gif_on : R.drawable.ic_gif_off);
        // With isVideo on, the limit becomes min(maxTrim, 7000): 15000 gives 7000 and 5000 stays
        // 5000. Turning it off restores maxTrim.
        f.timelineView.setMaxTrim(f.isVideo ? Math.min(f.maxTrim, 7000) : f.maxTrim);
        f.updateSizeLabel();
        // Turning the flag on resets playback; turning it off only stops looping.
        if (f.isVideo) {
            f.resetPlayback();
        } else {
            f.videoPlayer.setLooping(false);
        }
    }
}
