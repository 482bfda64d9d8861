/*
 * Plays a short video status several times in a row and reports progress across all loops. The
 * loop count comes from the clip length. Both the progress provider and VideoCompletionListener
 * read that length lazily from the player and treat values of 1 ms or less as unknown.
 * completedCount and shownCount are reset on prepare and advanced by the completion listener,
 * which replays the clip until enough loops have finished. The progress provider combines finished
 * loops with the position in the current loop.
 */
package com.NorviLin.statusplayback.content;

import android.view.View;

import com.NorviLin.AppState;
import com.NorviLin.InteractiveAnnotationHelper;
import com.NorviLin.LinkOpener;
import com.NorviLin.MediaHelper;
import com.NorviLin.MessageWorker;
import com.NorviLin.StatusFilter;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.location.MapProvider;
import com.NorviLin.statusplayback.StatusPlaybackProgressView;
import com.NorviLin.videoplayback.VideoPlaybackController;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.util.ThreadUtils;

final class LoopingVideoContent extends VideoStatusContent {

    /**
     * Loops to play; stays 3 until the clip length is known.
     */
    int segmentCount = 3;
    int totalDuration;
    /**
     * Counts completions reached at a non-zero position, while shownCount counts every completion.
     */
    int completedCount;
    int shownCount;
    /**
     * Progress within the current loop; it keeps its last value while the player is neither
     * playing nor paused.
     */
    float progressFraction; // 0-100

    LoopingVideoContent(Clock clock, MessageWorker messageWorker, MediaHelper mediaHelper, FieldStatsLogger fieldStatsLogger, EmojiDrawableCache emojiDrawableCache, AppState appState, LinkOpener linkOpener, MapProvider mapProvider, AppConfig appConfig, StringResources stringResources, StatusFilter filter, ThreadUtils threadUtils, VideoPlaybackController videoPlaybackController, InteractiveAnnotationHelper annotationHelper, StatusPlaybackHost playbackHost) {
        super(clock, messageWorker, mediaHelper, fieldStatsLogger, emojiDrawableCache, appState, linkOpener, mapProvider, appConfig, stringResources, filter, threadUtils, videoPlaybackController, annotationHelper, playbackHost);
    }

    // short clips are looped at least three times and until about six seconds have played
    final int segmentCountFor(long duration) {
        if (this.videoPlayer instanceof NonLoopingVideoPlayer) {
            return 1;
        }
        // Example: a 1500 ms clip gives 6000 / 1500 = 4 loops; 2500 ms gives 2, raised to 3; 400
        // ms gives 15.
        return duration == 0 ? 3 : (int) Math.max(3L, 6000 / duration);
    }

    @Override
    final void onWindowFocus(boolean hasWindowFocus) {
    }

    @Override
    final StatusPlaybackProgressView.ProgressProvider getProgressProvider() {
        return () -> {
            if (this.videoPlayer == null) {
                return 0.0f;
            }
            if (completedCount >= segmentCount) {
                return 100.0f;
            }
            // Position is sampled only while playing or paused; otherwise the last fraction stays.
            if (this.videoPlayer.isPlaying() || this.host.paused) {
                long progressMs = this.videoPlayer.getCurrentPosition();
                // The thumbnail is hidden once the player is ready to show frames and is not
                // itself the thumbnail view.
                if (this.thumbnailView.getVisibility() != View.GONE && this.videoPlayer.isReadyToShow() && this.videoPlayer.getView() != this.thumbnailView) {
                    hideThumbnail();
                }
                if (totalDuration == 0) {
                    totalDuration = this.videoPlayer.getDuration();
                    // A duration of 1 ms or less is reset to 0 so the next poll asks again.
                    if (this.totalDuration > 1) {
                        segmentCount = segmentCountFor(this.totalDuration);
                    } else {
                        this.totalDuration = 0;
                    }
                }
                progressFraction = Math.min(100.0f, this.totalDuration != 0 ? (progressMs * 100.0f) / this.totalDuration : 0.0f);
            }
            // Example: with 4 loops, 1 finished and halfway through the second, this gives (100 +
            // 50) / 4 = 37.5.
            return (completedCount * 100.0f + progressFraction) / segmentCount;
        };
    }

    @Override
    final void onVideoEnd() {
        if (this.videoPlayer != null) {
            this.videoPlayer.stop(true);
        }
    }

    /**
     * Empty overrides: unlike the base class, this content does not register or unregister the
     * host with the controller.
     */
    @Override
    final void onAttach() {
    }

    @Override
    final void onDetach() {
    }

    @Override
    final void onPrepare() {
        // Counters are reset before the parent prepares, so a replayed item starts from its first
        // loop.
        this.completedCount = 0;
        this.shownCount = 0;
        this.progressFraction = 0.0f;
        super.onPrepare();
        if (this.videoPlayer == null) {
            return;
        }
        // The listener is set only after the null check, since without a player there is nothing
        // to listen to.
        this.videoPlayer.completionListener = new VideoCompletionListener(this);
    }

    @Override
    final void onResume() {
        if (this.videoPlayer != null) {
            // Removing the listener first keeps completions from advancing the loop counters while
            // the parent resumes.
            this.videoPlayer.completionListener = null;
        }
        super.onResume();
    }

    @Override
    final long getDuration() {
        if (this.segmentCount > 0) {
            // Example: 4 loops of a 1500 ms clip give 6000 ms; before the clip length is known
            // this returns 0.
            return this.segmentCount * this.totalDuration;
        }
        long duration = super.getDuration();
        return segmentCountFor(duration) * duration;
    }
}
