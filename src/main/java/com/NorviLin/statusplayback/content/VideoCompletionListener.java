/*
 * Handles each end of playback of a looping video. It counts the loop and learns the clip length
 * if still unknown. It then either seeks back to the start and replays or calls finish.
 */
package com.NorviLin.statusplayback.content;

import com.NorviLin.videoplayback.VideoPlayer;

final class VideoCompletionListener implements VideoPlayer.OnCompletionListener {
    private final LoopingVideoContent owner;

    VideoCompletionListener(LoopingVideoContent owner) {
        this.owner = owner;
    }

    @Override
    public final void onVideoCompletion(VideoPlayer mediaPlayer) {
        LoopingVideoContent owner = this.owner;
        // A completion at position 0 counts as shown but not as a finished loop.
        if (mediaPlayer.getCurrentPosition() != 0) {
            owner.completedCount++;
        }
        owner.shownCount++;
        if (owner.totalDuration == 0) {
            owner.totalDuration = owner.videoPlayer.getDuration();
            if (owner.totalDuration <= 1) {
                owner.totalDuration = 0;
            } else {
                owner.segmentCount = owner.segmentCountFor((long) owner.totalDuration);
            }
        }
        // replay until all loops are done, giving up after four times as many attempts
        if (owner.completedCount < owner.segmentCount && owner.shownCount < owner.segmentCount * 4) {
            // Example: with 3 loops the clip replays until 3 loops count as finished or 12
            // completions were seen; progress within the loop restarts from 0.
            owner.progressFraction = 0.0f;
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            return;
        }
        owner.finish();
    }
}
