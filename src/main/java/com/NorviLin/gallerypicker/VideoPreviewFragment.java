/*
 * Shows one video page of the gallery picker: it gets the file and its details through the host
 * activity, builds a VideoPlayer and a VideoTimelineView, and lets the user trim, play and mark
 * the clip. Trim changes go from the timeline's TrimListener into trimStart and trimEnd. From
 * there they reach the host through setVideoTrim, the player by seeking, and updateSizeLabel,
 * which shows an estimated output size. Playback is driven by startPlayback and pausePlayback,
 * while positionUpdater polls the player every 50 ms to loop or stop at trimEnd. Page selection
 * swaps a still preview image for the live player view, and most members depend on the views,
 * player and mediaInfo that onViewCreated assigns.
 */
package com.NorviLin.gallerypicker;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorviLin.R;
import com.NorviLin.VideoTimelineView;
import com.NorviLin.AppConfig;
import com.NorviLin.TranscodeSettings;
import com.NorviLin.ViewInflater;
import com.NorviLin.ConnectionManager;
import com.NorviLin.videoplayback.VideoPlayer;
import com.NorviLin.videoplayback.VideoSurfaceView;
import com.NorviLin.ExternalStorageChecker;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.doodle.DoodleController;
import com.NorviLin.doodle.shape.Doodle;
import com.NorviLin.doodle.shape.DoodleShape;
import com.gb.atnfas.GB;
import com.lanvedor.media.transcode.ProgressListener;
import com.lanvedor.util.FileSizeFormatter;
import com.lanvedor.util.Log;
import com.lanvedor.util.MediaFileUtils;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.TimeFormatter;

import java.io.File;
import java.util.List;

import org.json.JSONException;

public class VideoPreviewFragment extends MediaPreviewFragment {
    public VideoTimelineView timelineView;
    public VideoPlayer videoPlayer;
    private TextView durationView;
    public TextView sizeView;
    public TextView trimInfo;
    private View trimInfoContainer;
    public View videoControls;
    View playButton;
    private View previewContainer;
    public ImageView gifToggle;
    /**
     * Trim bounds of the clip in milliseconds. trimEnd starts at the full duration, is lowered to
     * maxTrim in onViewCreated, and is then replaced by any trim the host has stored.
     */
    public long trimStart;
    public long trimEnd;
    /**
     * Longest allowed trim in milliseconds. onViewCreated cuts it down so that the estimated size
     * stays within the size limit.
     */
    long maxTrim;
    /**
     * Longest side in pixels used by the transcoded size estimate. onViewCreated sets it to the
     * video's longer side, capped at 640.
     */
    private int maxDimension = 640;
    public File videoFile;
    /**
     * Set once from progressListener.shouldTranscode for the file. When it is false and the whole
     * file fits the limit, updateSizeLabel reports the file's real length.
     */
    private boolean needsTranscode;
    /**
     * Read from host.isVideo. When true the player loops, the timeline caps trims at 7000 ms, and
     * the size estimate uses 2 bits per pixel with no added audio bits.
     */
    public boolean isVideo;
    public MediaFileUtils.VideoDetails mediaInfo;
    private final ExternalStorageChecker externalStorageChecker = ExternalStorageChecker.getInstance();
    private final ConnectionManager connectionManager = ConnectionManager.getInstance();
    private final AppConfig appConfig = AppConfig.getInstance();
    final com.NorviLin.core.AppConfig coreAppConfig = com.NorviLin.core.AppConfig.getInstance();
    /**
     * Player position cached by pausePlayback and by the timeline's getPosition while playing, and
     * returned to the timeline while paused. It stays -1 until one of these runs.
     */
    public long lastPosition = -1;
    private final ProgressListener progressListener= ProgressListener.getInstance();
    public final StringResources stringResources = StringResources.getInstance();

    /**
     * Polls the player every 50 ms once startPlayback posts it, redrawing the timeline each time.
     * When the position passes trimEnd it seeks back to trimStart. A page with isVideo false
     * pauses there and stops re-posting, while a video page keeps polling so the loop stays inside
     * the trim.
     */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoPlayer.getCurrentPosition() > trimEnd) {
                if (!isVideo) {
                    pausePlayback();
                } else {
                    timelineView.invalidate();
                    videoPlayer.getView().postDelayed(this, 50);
                }
                // Runs in both branches, so a page that paused also rests at trimStart for its
                // next start.
                videoPlayer.seekTo((int) trimStart);
            } else {
                timelineView.invalidate();
                videoPlayer.getView().postDelayed(this, 50);
            }
        }
    };

    @Override
    public final void onPreviewResumed() {
        super.onPreviewResumed();
        // Only video pages start playing on resume; the others stay paused.
        if(isVideo) {
            startPlayback(this);
        }
    }

    @Override
    public final void onPreviewPaused() {
        super.onPreviewPaused();
        pausePlayback();
    }

    @Override
    public final void onPageSelected() {
        final View content = Preconditions.checkNotNull(getView()).findViewById(R.id.content);
        content.setVisibility(View.VISIBLE);
        final Animation cpa = new AlphaAnimation(0.0f, 1.0f);
        cpa.setDuration(300);
        content.startAnimation(cpa);

        previewContainer.setVisibility(View.INVISIBLE);
        final Animation pca = new AlphaAnimation(1.0f, 0.0f);
        pca.setDuration(200);
        previewContainer.startAnimation(pca);
        videoPlayer.getView().setAlpha(1.0f);
        videoPlayer.getView().setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPageUnselected() {
        // Reverses onPageSelected without animation: the preview image is shown again, and the
        // player is stopped and hidden.
        previewContainer.setVisibility(View.VISIBLE);
        videoPlayer.stop();
        videoPlayer.getView().setVisibility(View.INVISIBLE);
        Preconditions.checkNotNull(getView()).findViewById(R.id.content).setVisibility(View.INVISIBLE);
    }

    final void updateFilterLayout() {
        filterController.updateLayout();
    }

    @Override
    final MediaPreviewFragment.PreviewActions createPreviewActions() {
        // Hides the video controls while editing and shows them again afterwards. The visibility
        // check in onExitEdit avoids replaying the fade when the controls are already visible.
        return new PreviewActions() {
            @Override
            public void onEnterEdit() {
                super.onEnterEdit();
                final Animation a = new AlphaAnimation(1.0f, 0.0f);
                a.setDuration(300);
                videoControls.setVisibility(View.INVISIBLE);
                videoControls.startAnimation(a);
            }

            @Override
            public void onShapeSelected(DoodleShape shape) {
                super.onShapeSelected(shape);
                // When the selection call carries no shape, it toggles playback instead.
                if(shape == null) {
                    togglePlayback();
                }
            }

            @Override
            public void onExitEdit() {
                super.onExitEdit();
                if(videoControls.getVisibility() != View.VISIBLE) {
                    final Animation a = new AlphaAnimation(0.0f, 1.0f);
                    a.setDuration(300);
                    videoControls.setVisibility(View.VISIBLE);
                    videoControls.startAnimation(a);
                }
            }
        };
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return ViewInflater.inflate(stringResources, layoutInflater, R.layout.video_preview_page, viewGroup, false);
    }

    /**
     * Keeps the uri in the fragment arguments under the key uri, which the framework retains when
     * it recreates the fragment.
     */
    public static VideoPreviewFragment newInstance(Uri imageUri) {
        VideoPreviewFragment f = new VideoPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("uri", imageUri);
        f.setArguments(args);
        return f;
    }

    @Override
    final void applyWindowInsets(Rect insets) {
        super.applyWindowInsets(insets);
        // The views exist only after onCreateView, so insets that arrive earlier are skipped. The
        // controls get an extra actionbar_height on top and bottom, while the trim info takes only
        // the side and top insets.
        if (getView() != null) {
            videoControls.setPadding(insets.left,
                    insets.top + requireContext().getResources().getDimensionPixelSize(R.dimen.actionbar_height),
                    insets.right, insets.bottom + requireContext().getResources().getDimensionPixelSize(R.dimen.actionbar_height));
            trimInfoContainer.setPadding(insets.left, insets.top, insets.right, 0);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity must implement PreviewHost. It supplies the file, details, stored
        // trim, selection and thumbnail loader for mediaUri.
        final MediaPreviewFragment.PreviewHost host = (MediaPreviewFragment.PreviewHost) getActivity();
        videoFile = host.getFileForUri(mediaUri);
        final MediaFileUtils.MediaInfo details = host.getMediaType(mediaUri);
        // Details the host already knows are reused. Otherwise they are read from the file, and a
        // file that cannot be parsed is only logged.
        mediaInfo = details instanceof MediaFileUtils.VideoDetails ? (MediaFileUtils.VideoDetails) details : null;
        if(mediaInfo == null) {
            try {
                mediaInfo = new MediaFileUtils.VideoDetails(videoFile);
            } catch (MediaFileUtils.InvalidVideoException e) {
                Log.e("videopreview/bad video", e);
            }
        }
        videoPlayer = VideoPlayer.create(getContext(), videoFile.getAbsolutePath(), false);
        ImageView preview = (ImageView) view.findViewById(R.id.preview);
        previewContainer = view.findViewById(R.id.preview_container);
        boolean isBroadcast = false;
        boolean hasBroadcast = false;

        // Only the page the user opened gets the shared-element treatment. The player view starts
        // fully transparent and the first frame is shown in the preview image, which carries the
        // uri as its transition name. Then the postponed enter transition is released.
        if(mediaUri.equals(host.getCurrentUri())) {
            videoPlayer.getView().setAlpha(0f);
            previewContainer.setVisibility(View.VISIBLE);
            ViewCompat.setTransitionName(preview, mediaUri.toString());
            Bitmap thumb;
            final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try{
                mediaMetadataRetriever.setDataSource(videoFile.getAbsolutePath());
                thumb = mediaMetadataRetriever.getFrameAtTime(0);
            } catch(Exception | NoSuchMethodError e){
                Log.e("videopreview/getvideothumb", e);
                thumb = MediaFileUtils.createVideoThumbnail(videoFile.getAbsolutePath());
            }
            MediaFileUtils.release(mediaMetadataRetriever);
            if(thumb != null) {
                preview.setImageBitmap(thumb);
            }
            android.support.v4.app.ActivityCompat.startPostponedEnterTransition(getActivity());
        }

        isVideo = host.isVideo(mediaUri);

        // Every size and length value that follows is derived from mediaInfo. The host opens
        // this page only for a video whose details can be read, so it is set here.
        needsTranscode = progressListener.shouldTranscode(videoFile);
        trimStart = 0;
        trimEnd = mediaInfo.duration;
        // Example: a 1920x1080 video gives min(640, 1920) = 640, and a 480x360 video gives 480.
        maxDimension = Math.min(640, Math.max(mediaInfo.width, mediaInfo.height));
        maxTrim = mediaInfo.duration;
        // The selection list sets the status flags. isBroadcast is true when status@broadcast
        // appears anywhere in the list, and hasBroadcast only when it is the sole entry.
        List<String> jidsToSendTo = host.getSelectedUris();
        if(!jidsToSendTo.isEmpty()) {
            isBroadcast = jidsToSendTo.contains("status@broadcast");
            if(jidsToSendTo.size() == 1) {
                hasBroadcast = "status@broadcast".equals(jidsToSendTo.get(0));
            }
        }
        videoControls = view.findViewById(R.id.video_controls);
        playButton = view.findViewById(R.id.play);
        sizeView = (TextView) view.findViewById(R.id.size);
        durationView = (TextView) view.findViewById(R.id.duration);
        trimInfo = (TextView) view.findViewById(R.id.trim_info);
        trimInfoContainer = view.findViewById(R.id.trim_info_container);
        gifToggle = (ImageView) view.findViewById(R.id.video_gif_toggle);

        // This first call sees the untrimmed range, so size is the size of the whole clip. If it
        // exceeds GB.VideoSize() * 1048576 bytes, maxTrim is scaled down in proportion. For
        // example, a 60000 ms clip of 30 * 1048576 bytes with GB.VideoSize() at 16 gives 60000 *
        // 16 / 30 = 32000 ms.
        final long size = updateSizeLabel();
        if (size > GB.VideoSize() * 1048576L) {
            maxTrim = ((mediaInfo.duration * GB.VideoSize() * 1048576L) / size);
        }
        // Above AppConfig.getMaxDuration, only a status-only selection clamps maxTrim, while any
        // selection containing status shows the storage limit warning.
        if (maxTrim > AppConfig.getMaxDuration()) {
            if (hasBroadcast) {
                maxTrim = AppConfig.getMaxDuration();
            }
            if (hasBroadcast || isBroadcast) {
                externalStorageChecker.showStorageLimitWarning();
            }
        }
        // The second updateSizeLabel call refreshes both labels for the reduced trimEnd.
        trimEnd = maxTrim;
        updateSizeLabel();

        // A trim the host has stored for this uri, with x as the start and y as the end, replaces
        // the defaults.
        final Point trim = host.getImageSize(mediaUri);
        if(trim != null) {
            trimStart = trim.x;
            trimEnd = trim.y;
        }
        timelineView = (VideoTimelineView) view.findViewById(R.id.timeline_view);
        // load the video into the timeline; the duration is read from the file when not known
        timelineView.videoFile = videoFile;
        // Clears any frames from an earlier file and cancels a running frame loader before the new
        // duration is set.
        timelineView.frames = null;
        if (timelineView.frameLoader != null) {
            timelineView.frameLoader.cancel(true);
            timelineView.frameLoader = null;
        }
        if (videoFile != null) {
            if (mediaInfo.duration == 0) {
                MediaMetadataRetriever durationRetriever = new MediaMetadataRetriever();
                durationRetriever.setDataSource(videoFile.getAbsolutePath());
                // METADATA_KEY_DURATION comes back as a string of milliseconds and is parsed to a
                // long.
                timelineView.duration = Long.parseLong(
                        durationRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                MediaFileUtils.release(durationRetriever);
            } else {
                timelineView.duration = mediaInfo.duration;
            }
        } else {
            timelineView.duration = 0;
        }
        // The timeline is drawn first with the full range and then with the page's trim. The
        // second pair of assignments is the range the timeline keeps.
        timelineView.trimStart = 0;
        timelineView.trimEnd = timelineView.duration;
        timelineView.invalidate();
        timelineView.trimStart = trimStart;
        timelineView.trimEnd = trimEnd;
        timelineView.invalidate();
        // Video pages cap the selectable range at 7000 ms as well as at maxTrim.
        timelineView.setMaxTrim(isVideo ? Math.min(maxTrim, 7000) : maxTrim);
        timelineView.setTrimListener(new VideoTimelineView.TrimListener() {
            // Pauses playback, fades the trim label in over 100 ms, and hides the host's content
            // view while the trim is being changed.
            @Override
            public void onTrimStart() {
                if(videoPlayer.isPlaying()) {
                    pausePlayback();
                }
                trimInfo.setVisibility(View.VISIBLE);
                final Animation a = new AlphaAnimation(0.0f, 1.0f);
                a.setDuration(100);
                trimInfo.startAnimation(a);
                ((MediaPreviewFragment.PreviewHost) getActivity()).getContentView().setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTrimChanged(long start, long end) {
                if(videoPlayer.isPlaying()) {
                    pausePlayback();
                }
                trimStart = start;
                trimEnd = end;
                // The window reported to the host can differ from the trim. A span under 1000 ms
                // is widened to 1000 ms: 5000 to 5600 gives 5000 to 6000. Near the end of a 10000
                // ms clip, 9500 to 9800 gives an end of min(10500, 10000) = 10000 and a start of
                // 9000.
                long windowStart = 0;
                long windowEnd;
                // a trim that covers (nearly) the whole video is stored as no trim
                if (trimStart - 200 <= 0 && trimEnd + 200 >= mediaInfo.duration) {
                    windowEnd = 0;
                } else if (trimEnd - trimStart < 1000) {
                    windowEnd = Math.min(trimStart + 1000, mediaInfo.duration);
                    windowStart = Math.max(0, windowEnd - 1000);
                } else {
                    windowStart = trimStart;
                    windowEnd = trimEnd;
                }
                ((MediaPreviewFragment.PreviewHost) getActivity()).setVideoTrim(mediaUri, windowStart, windowEnd);
                videoPlayer.seekTo((int) start);
                // The gif toggle is offered only for spans of 7000 ms or less, which matches the
                // 7000 ms cap on video pages.
                if (trimEnd - trimStart <= 7000) {
                    if(gifToggle.getVisibility() != View.VISIBLE) {
                        // measure(0, 0) uses unspecified specs, which gives a measured width even
                        // while the toggle is GONE and not laid out. The toggle and the size label
                        // share one animation, so they slide in from the right together.
                        gifToggle.measure(0, 0);
                        final TranslateAnimation shortGifToggleAnimation = new TranslateAnimation(gifToggle.getMeasuredWidth(), 0, 0, 0);
                        shortGifToggleAnimation.setDuration(100);
                        gifToggle.startAnimation(shortGifToggleAnimation);
                        sizeView.startAnimation(shortGifToggleAnimation);
                    }
                    gifToggle.setVisibility(View.VISIBLE);
                } else {
                    // When the toggle hides, it slides out to the right while the size label
                    // slides back into place from one toggle width to the left.
                    if(gifToggle.getVisibility() != View.GONE) {
                        final TranslateAnimation longGifToggleAnimation = new TranslateAnimation(0, gifToggle.getMeasuredWidth(), 0, 0);
                        longGifToggleAnimation.setDuration(100);
                        gifToggle.startAnimation(longGifToggleAnimation);
                        final TranslateAnimation longSizeAnimation = new TranslateAnimation(-gifToggle.getMeasuredWidth(), 0, 0, 0);
                        longSizeAnimation.setDuration(100);
                        sizeView.startAnimation(longSizeAnimation);
                    }
                    gifToggle.setVisibility(View.GONE);
                }
                // Both ends are shown in whole seconds, because the millisecond values go through
                // integer division by 1000.
                trimInfo.setText(TimeFormatter.formatDuration(stringResources, trimStart/1000) + " - " + TimeFormatter.formatDuration(stringResources, trimEnd/1000));
                updateSizeLabel();
            }

            @Override
            public void onTrimEnd() {
                // Only video pages restart playback from the new trimStart. On every page the trim
                // label fades out, and the host is told that editing ended and shows its content
                // view again.
                if(isVideo) {
                    videoPlayer.seekTo((int) trimStart);
                    startPlayback(VideoPreviewFragment.this);
                }
                trimInfo.setVisibility(View.INVISIBLE);
                final Animation a = new AlphaAnimation(1.0f, 0.0f);
                a.setDuration(100);
                trimInfo.startAnimation(a);
                ((MediaPreviewFragment.PreviewHost) getActivity()).onEndEdit();
                ((MediaPreviewFragment.PreviewHost) getActivity()).getContentView().setVisibility(View.VISIBLE);
            }
        });
        timelineView.setVideoPlayback(new VideoTimelineView.VideoPlayback() {
            @Override
            public boolean isPlaying() {
                return videoPlayer.isPlaying();
            }

            @Override
            public long getPosition() {
                if(videoPlayer.isPlaying()) {
                    lastPosition = videoPlayer.getCurrentPosition();
                }
                return lastPosition;
            }
        });

        videoPlayer.playbackListener = new PlaybackListener(this);
        // Only a VideoSurfaceView gets a frame size and a thumbnail background.
        if(videoPlayer.getView() instanceof VideoSurfaceView) {
            final VideoSurfaceView surfaceView = ((VideoSurfaceView) videoPlayer.getView());
            // When mediaInfo.isRotated is true, width and height are swapped before they are given
            // to the surface.
            surfaceView.setVideoSize(!mediaInfo.isRotated(connectionManager) ? mediaInfo.width : mediaInfo.height, !mediaInfo.isRotated(connectionManager) ? mediaInfo.height : mediaInfo.width);
            ThumbnailLoader.Source loadBitmap = new ThumbnailLoader.Source() {

                // Runs through the host's ThumbnailLoader. It grabs the frame at 1 microsecond,
                // falls back to createVideoThumbnail on an error, and releases the retriever in
                // finally whichever way it returns.
                @Override
                public Bitmap loadBitmap() {
                    final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try{
                        mediaMetadataRetriever.setDataSource(videoFile.getAbsolutePath());
                        return mediaMetadataRetriever.getFrameAtTime(1);
                    } catch(Exception | NoSuchMethodError e){
                        Log.e("videopreview/getvideothumb", e);
                        return MediaFileUtils.createVideoThumbnail(videoFile.getAbsolutePath());
                    } finally{
                        MediaFileUtils.release(mediaMetadataRetriever);
                    }
                }

                @Override
                public String getPath() {
                    return videoFile.getAbsolutePath();
                }
            };
            ThumbnailLoader.Callback displayBitmap = new ThumbnailLoader.Callback() {
                @Override
                public void onLoadFailed() {

                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, boolean cached) {
                    // A loaded frame resizes the surface to the bitmap and becomes its background.
                    // togglePlayback clears that background before it starts playing.
                    if(bitmap != null) {
                        surfaceView.setVideoSize(bitmap.getWidth(), bitmap.getHeight());
                        surfaceView.setBackgroundDrawable(new BitmapDrawable(requireContext().getResources(), bitmap));
                    }
                }
            };
            ThumbnailLoader thumbnailLoader = host.getThumbnailLoader();
            // Without a loader from the host, the surface keeps only the size set above.
            if(thumbnailLoader != null) {
                thumbnailLoader.load(loadBitmap, displayBitmap);
            }
        }

        if(savedInstanceState == null) {
            final String mime = host.getMimeType(mediaUri);
            // With no string from host.getMimeType, the bitmap and crop rect are set to the video
            // frame, with sides swapped when rotated. Otherwise that string is loaded into a
            // Doodle. A JSONException is only logged, and the doodle is still installed and its
            // visibility updated.
            if(mime == null) {
                RectF rect = new RectF(0, 0, mediaInfo.isRotated(connectionManager) ? mediaInfo.height : mediaInfo.width, mediaInfo.isRotated(connectionManager) ? mediaInfo.width : mediaInfo.height);
                doodleController.doodleView.setBitmapRect(rect);
                doodleController.applyCropRect(rect);
            } else {
                final Doodle doodle = new Doodle();
                try {
                    doodle.load(mime, getContext(), emojiManager, stringResources);
                } catch (JSONException e) {
                    Log.e("videopreview/error-loading-doodle", e);
                }
                DoodleController controller = doodleController;
                controller.doodleView.setDoodle(doodle);
                DoodleController.updateDoodleVisibility(controller);
            }
        }

        final ViewGroup videoPlayerContainer = (ViewGroup) view.findViewById(R.id.video_player);
        // -1 is MATCH_PARENT, so the player view fills the container and is centred.
        videoPlayerContainer.addView(videoPlayer.getView(), new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        // Positions the player one millisecond past trimStart before playback begins.
        videoPlayer.seekTo((int) trimStart + 1);

        View cp = view.findViewById(R.id.color_picker_container);
        // Doubles the color picker's top padding and keeps its other sides.
        cp.setPadding(cp.getPaddingLeft(), cp.getPaddingTop() * 2,
                cp.getPaddingRight(), cp.getPaddingBottom());

        videoPlayerContainer.setOnClickListener(new PlayerClickListener(this));
        // The opened page hides its content until onPageSelected fades it in.
        if(mediaUri.equals(host.getCurrentUri())) {
            Preconditions.checkNotNull(getView()).findViewById(R.id.content).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    final boolean isTouchOnDoodle(float x, float y) {
        // A touch also counts as on the doodle while timelineView.activeHandle is non-zero.
        return doodleController.isPointOnDoodle(x, y) || timelineView.activeHandle != 0;
    }

    /**
     * Restarts from trimStart whether or not the player was running.
     */
    final void resetPlayback() {
        if(videoPlayer.isPlaying()) {
            pausePlayback();
        }
        videoPlayer.seekTo((int) trimStart);
        startPlayback(this);
    }

    public final void pausePlayback() {
        // Saves the position for the timeline, notifies the doodle view, lets the screen turn off
        // again, and fades the play button in over 200 ms.
        videoPlayer.pause();
        lastPosition = videoPlayer.getCurrentPosition();
        doodleController.doodleView.onVideoPaused();
        videoPlayer.getView().setKeepScreenOn(false);
        final Animation a = new AlphaAnimation(0.0f, 1.0f);
        a.setDuration(200);
        playButton.startAnimation(a);
        playButton.setVisibility(View.VISIBLE);
    }

    public final void togglePlayback() {
        if(videoPlayer.isPlaying()) {
            pausePlayback();
        } else {
            // Drops the thumbnail background set by onBitmapLoaded so it no longer covers the
            // video. Within the last 2000 ms of the trim, playback restarts at trimStart: with
            // trimEnd 10000, a position of 8500 seeks back and 7500 does not.
            videoPlayer.getView().setBackgroundDrawable(null);
            if (videoPlayer.getCurrentPosition() > trimEnd - 2000) {
                videoPlayer.seekTo((int) trimStart);
            }
            startPlayback(this);
        }
    }

    public final long updateSizeLabel() {
        // Sizes are estimated for at least one second, so a 400 ms trim counts as 1000 ms.
        long duration = trimEnd - trimStart;
        if(duration < 1000) duration = 1000;
        long size;
        // The exact file length is reported only when the whole file is sent untrimmed, needs no
        // transcoding, and fits the size limit.
        if (!needsTranscode && trimStart == 0 && trimEnd == mediaInfo.duration && videoFile.length() <= GB.VideoSize() * 1048576L) {
            size = videoFile.length();
        } else if (TranscodeSettings.getMode() != 1 || (!needsTranscode && !mediaInfo.requiresTranscode((byte) (isVideo ? 13 : 3)))) {
            // Without transcoding (a mode other than 1, or neither flag calling for it), the size
            // scales with the share of the duration kept. A 20000000-byte, 40000 ms file trimmed
            // to 10000 ms gives 5000000 bytes, and a zero duration reports the whole length.
            size = mediaInfo.duration > 0 ? (videoFile.length() * duration) / mediaInfo.duration : videoFile.length();
        } else {
            // Transcode estimate: the longer side is scaled to maxDimension and the other side in
            // proportion, with bitrate holding the scaled width. For 1920x1080 and maxDimension
            // 640 that gives 640x360. A video page uses 2 bits per pixel, so a 5000 ms trim gives
            // 640 * 360 * 2 * 5 / 8 = 288000 bytes. Other pages use
            // ProgressListener.estimateBitsPerPixel and add 96000 bits per second. The seconds
            // factor uses integer division, so 5500 ms counts as 5.
            int width = this.mediaInfo.width;
            int height = this.mediaInfo.height;
            int bitrate;
            if (width > height) {
                bitrate = this.maxDimension;
                height = (this.maxDimension * height) / width;
            } else {
                bitrate = (this.maxDimension * width) / height;
                height = this.maxDimension;
            }
            // estimate of the transcoded size from the scaled frame size and the trimmed length
            size = (long) ((bitrate * height * (isVideo ? 2.0f : ProgressListener.estimateBitsPerPixel(bitrate, height, duration, 9))
                    + (isVideo ? 0.0f : 96000.0f)) * (duration / 1000) / 8.0f);
        }
        // The labels show the clamped duration and the chosen size. The size is also returned so
        // that onViewCreated can derive maxTrim from it.
        durationView.setText(TimeFormatter.formatDuration(stringResources, duration/1000));
        sizeView.setText(FileSizeFormatter.format(stringResources, size, false));
        return size;
    }

    /**
     * Hides the still preview, loops only video pages, and restarts the 50 ms position poller.
     * Calling removeCallbacks first keeps a single chain of positionUpdater posts running.
     */
    public static void startPlayback(VideoPreviewFragment instance) {
        instance.previewContainer.setVisibility(View.GONE);
        instance.videoPlayer.setLooping(instance.isVideo);
        instance.videoPlayer.start();
        instance.doodleController.doodleView.onVideoStarted();
        instance.videoPlayer.getView().setKeepScreenOn(true);
        instance.videoPlayer.getView().removeCallbacks(instance.positionUpdater);
        instance.videoPlayer.getView().postDelayed(instance.positionUpdater, 50);
        final Animation a = new AlphaAnimation(1.0f, 0.0f);
        a.setDuration(200);
        instance.playButton.startAnimation(a);
        instance.playButton.setVisibility(View.INVISIBLE);
    }

    @Override
    final void bindViews(View view) {
        super.bindViews(view);

        // The toggle icon follows isVideo, and taps go to GifToggleListener.
        gifToggle.setImageResource(isVideo ? R.drawable.ic_gif_on : R.drawable.ic_gif_off);
        gifToggle.setOnClickListener(new GifToggleListener(this));

        if (trimEnd - trimStart <= 7000) {
            gifToggle.setVisibility(View.VISIBLE);
        } else {
            gifToggle.setVisibility(View.VISIBLE);
        }

        // Video pages hide the crop control.
        view.findViewById(R.id.crop).setVisibility(View.GONE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        videoPlayer.seekTo(videoPlayer.getCurrentPosition());
    }

    @Override
    public final void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        videoPlayer.stop();
    }

}
