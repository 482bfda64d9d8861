/*
 * Plays a video status in a frame that stacks the player's view under a thumbnail image. onDisplay
 * loads the thumbnail; onPrepare checks the media file, creates the player once and starts it when
 * the page is not paused and the app is in the foreground. Pause, restart, hide and destroy all go
 * to that player and do nothing while it is absent. A missing file or a fatal player error calls
 * finish so the item does not hang, and subclasses supply the progress provider read at prepare
 * time and the handling that onStop runs.
 */
package com.NorviLin.statusplayback.content;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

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
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.statusplayback.StatusPlaybackProgressView;
import com.NorviLin.videoplayback.VideoPlaybackController;
import com.NorviLin.videoplayback.VideoPlayer;
import com.lanvedor.MediaData;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.util.Log;
import com.lanvedor.util.ThreadUtils;

/**
 * Video status: the thumbnail shows until the player has a frame; a file still downloading plays
 * once through. Subclasses give the progress and what happens at the clip's end.
 */
abstract class VideoStatusContent extends StatusPlaybackContent {
    private final MediaHelper mediaHelper;
    private final AppState appState;
    private final ThreadUtils threadUtils;
    private final FrameLayout frame;
    final ImageView thumbnailView;
    VideoPlayer videoPlayer;

    VideoStatusContent(Clock clock, MessageWorker messageWorker, MediaHelper mediaHelper, FieldStatsLogger fieldStatsLogger, EmojiDrawableCache emojiDrawableCache, AppState appState, LinkOpener linkOpener, MapProvider mapProvider, AppConfig appConfig, StringResources stringResources, StatusFilter filter, ThreadUtils threadUtils, VideoPlaybackController videoPlaybackController, InteractiveAnnotationHelper annotationHelper, StatusPlaybackHost playbackHost) {
        super(messageWorker, linkOpener, appConfig, stringResources, filter, playbackHost);
        this.mediaHelper = mediaHelper;
        this.appState = appState;
        this.threadUtils = threadUtils;
        this.frame = new FrameLayout(getContext());
        this.thumbnailView = new ImageView(getContext());
        this.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The thumbnail fills the frame; the player view is later inserted beneath it at index 0,
        // so the thumbnail covers it until hideThumbnail makes it GONE.
        this.frame.addView(this.thumbnailView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    abstract StatusPlaybackProgressView.ProgressProvider getProgressProvider();

    abstract void onVideoEnd();

    private MediaMessage getMessage() {
        // Assumes the item's message is a MediaMessage; any other message type fails the cast.
        return (MediaMessage) this.host.currentItem.getMessage();
    }

    final void hideThumbnail() {
        this.thumbnailView.setVisibility(View.GONE);
    }

    @Override
    final View getView() {
        return this.frame;
    }

    @Override
    final void onDisplay() {
        // Loads the message's thumbnail into the image view, before any player exists.
        this.threadUtils.display(getMessage(), this.thumbnailView, null);
    }

    /** Makes the player; a media without a file ends at once. */
    @Override
    void onPrepare() {
        MediaData data = getMessage().mediaData;
        // Covers media with no data, no file, or a file no longer on disk; no player is made, so
        // getDuration stays 0 and isLoaded false.
        if (data == null || data.file == null || !data.file.exists()) {
            Log.w("statusplayback/video no file " + getMessage().key);
            finish();
            return;
        }
        // The player is made only once per content; a later prepare reuses it and only reshows the
        // thumbnail and resets the progress source.
        if (this.videoPlayer == null) {
            // A download the media helper still holds for this media selects NonLoopingVideoPlayer
            // instead of VideoPlayer.create.
            boolean downloading = this.mediaHelper.getDownload(data) != null;
            this.videoPlayer = downloading ? new NonLoopingVideoPlayer(getContext(), data.file.getPath()) : VideoPlayer.create(getContext(), data.file.getPath(), false);
            // A file the decoder cannot play ends the item instead of holding it at 0%.
            this.videoPlayer.listener = (message, fatal) -> {
                // Non-fatal reports leave playback as it is.
                if (fatal) {
                    finish();
                }
            };
            // Index 0 places the player below the thumbnail in the frame.
            this.frame.addView(this.videoPlayer.getView(), 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        this.thumbnailView.setVisibility(View.VISIBLE);
        setProgressProvider(getProgressProvider());
        refreshHost();
        // A page prepared while the app is in the background waits for onRestart.
        if (!this.host.paused && this.appState.isForeground()) {
            this.videoPlayer.start();
        }
    }

    @Override
    void onResume() {
        if (this.videoPlayer != null) {
            this.videoPlayer.pause();
        }
    }

    @Override
    final void onPauseContent() {
        if (this.videoPlayer != null) {
            this.videoPlayer.pause();
        }
    }

    @Override
    final void onRestart() {
        if (this.videoPlayer != null) {
            this.videoPlayer.start();
        }
    }

    @Override
    long getDuration() {
        // 0 until a player exists, for example when the file was missing.
        return this.videoPlayer == null ? 0 : this.videoPlayer.getDuration();
    }

    @Override
    final boolean canHandle(StatusFilter filter) {
        return StatusPlaybackHost.matches(filter, getMessage());
    }

    @Override
    final boolean isPlaying() {
        return this.videoPlayer != null && this.videoPlayer.isPlaying();
    }

    @Override
    public final boolean isLoaded() {
        return this.videoPlayer != null;
    }

    @Override
    public final void onStart() {
    }

    @Override
    final void onStop() {
        // Stopping, as when the host navigates away, is handed to the subclass's clip-end
        // handling.
        onVideoEnd();
    }

    @Override
    final void onHide() {
        onPauseContent();
    }

    @Override
    public final void onRecycle() {
        // Drops the thumbnail image; the view itself stays in the frame.
        this.thumbnailView.setImageDrawable(null);
    }

    @Override
    public final void onDestroy() {
        if (this.videoPlayer != null) {
            // Stopped and cleared, so later pause, restart and isPlaying calls see no player, and
            // another prepare would build a new one.
            this.videoPlayer.stop();
            this.videoPlayer = null;
        }
    }
}
