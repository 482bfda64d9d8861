/*
 * Wraps an Android MediaPlayer behind a surface view of its own. player() builds the decoder on
 * the first start, seek or duration query, and stop releases it after saving the position, so the
 * next player() call seeks back there. A player made with a factory reads through a
 * SourceMediaDataSource adapter; otherwise the decoder reads the path. The surface callbacks
 * attach and detach the display as the view's surface comes and goes. The info, completion and
 * error callbacks update frameShown and forward to the optional listeners, while start and stop
 * also report to the VideoPlaybackController singleton.
 */
package com.NorviLin.videoplayback;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.android.exoplayer2.j.e;
import com.google.android.exoplayer2.j.g;
import com.lanvedor.util.Log;

import java.io.IOException;

/**
 * Plays a video file into its own surface view. The decoder is made when first needed and freed by
 * stop; a later start makes it again and resumes where stop left it. A video still downloading
 * plays through the data sources of the factory the player is created with.
 */
public class VideoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, SurfaceHolder.Callback {

    /**
     * Both failure paths, a prepare failure and a decoder error, pass fatal as true.
     */
    public interface Listener {
        void onError(String message, boolean fatal);
    }

    public interface OnCompletionListener {
        void onVideoCompletion(VideoPlayer player);
    }

    /** Told when playback starts or stops. */
    public interface PlaybackListener {
        void onPlaybackChanged(boolean playing);
    }

    /**
     * The three listener fields may be set at any time; each is null-checked before use, so
     * leaving one unset only drops its events.
     */
    public Listener listener;
    public OnCompletionListener completionListener;
    public PlaybackListener playbackListener;

    /**
     * Null for factory players; it still goes into the prepare failure log tag, which then reads
     * "null".
     */
    private final String path;
    /** Makes the data source of a video that plays while it downloads; null when playing path. */
    private final BaseDataSourceFactory factory;
    /** What the decoder reads the factory's video through, made with the decoder. */
    public MediaDataSource dataSource;
    private final VideoSurfaceView view;
    private MediaPlayer mediaPlayer;
    /**
     * Kept apart from the decoder, so setLooping called while no decoder exists still applies when
     * player() builds one.
     */
    private boolean looping;
    /**
     * Once a prepare fails, player() never tries again, so start, seekTo and getDuration do
     * nothing or return 0 for this instance. onError does not set it, so after a decoder error a
     * later start builds a fresh decoder.
     */
    private boolean failed;
    /**
     * Set by the rendering-start info event and cleared by stop, so after a stop the view waits
     * for a new first frame.
     */
    private boolean frameShown;
    /**
     * Milliseconds; stop and seekTo write it, and it is read when a decoder is rebuilt and by
     * getCurrentPosition while no decoder exists.
     */
    private int position;

    protected VideoPlayer(Context context, String path) {
        this(context, path, null);
    }

    /**
     * Registering this as the holder callback is what lets surfaceCreated and surfaceDestroyed
     * attach and detach the decoder's display.
     */
    private VideoPlayer(Context context, String path, BaseDataSourceFactory factory) {
        this.path = path;
        this.factory = factory;
        view = new VideoSurfaceView(context);
        view.getHolder().addCallback(this);
    }

    public static VideoPlayer create(Context context, String path, boolean looping) {
        VideoPlayer player = new VideoPlayer(context, path);
        player.looping = looping;
        return player;
    }

    /** A player reading through the factory's data sources, as for a video still downloading (API 23 and later). */
    public static VideoPlayer create(Context context, BaseDataSourceFactory factory, boolean looping) {
        VideoPlayer player = new VideoPlayer(context, null, factory);
        player.looping = looping;
        return player;
    }

    /**
     * Prepares synchronously on the calling thread, so the first start, seekTo or getDuration
     * blocks until the video is ready. The result is null when preparing failed, and stays null on
     * every later call.
     */
    private MediaPlayer player() {
        if (mediaPlayer == null && !failed) {
            MediaPlayer player = new MediaPlayer();
            try {
                if (factory != null) {
                    dataSource = new SourceMediaDataSource(factory.createDataSource());
                    player.setDataSource(dataSource);
                } else {
                    player.setDataSource(path);
                }
                player.prepare();
            } catch (Exception e) {
                Log.e("videoplayer/prepare " + path, e);
                player.release();
                closeDataSource();
                failed = true;
                if (listener != null) {
                    listener.onError(String.valueOf(e.getMessage()), true);
                }
                return null;
            }
            view.setVideoSize(player.getVideoWidth(), player.getVideoHeight());
            player.setLooping(looping);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            // When the surface does not exist yet, surfaceCreated attaches the display later
            // instead.
            if (view.getHolder().getSurface() != null && view.getHolder().getSurface().isValid()) {
                player.setDisplay(view.getHolder());
            }
            // For example, stop at 12500 ms leaves position 12500, and the rebuilt decoder seeks
            // there before start plays; 0 skips the seek.
            if (position > 0) {
                player.seekTo(position);
            }
            // Assigned only after every step succeeded, so a failed prepare leaves mediaPlayer
            // null.
            mediaPlayer = player;
        }
        return mediaPlayer;
    }

    public View getView() {
        return view;
    }

    public void start() {
        MediaPlayer player = player();
        if (player == null) {
            return;
        }
        // The controller is told before the decoder starts, and only when a decoder exists.
        VideoPlaybackController.getInstance().onPlayerStarted(this);
        player.start();
        if (playbackListener != null) {
            playbackListener.onPlaybackChanged(true);
        }
    }

    public void pause() {
        // Only an actual pause is reported, so pausing twice or before any start sends no event.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (playbackListener != null) {
                playbackListener.onPlaybackChanged(false);
            }
        }
    }

    public void stop() {
        stop(true);
    }

    /** Frees the decoder; keepPosition makes the next start resume where it was instead of at 0. */
    public void stop(boolean keepPosition) {
        if (mediaPlayer == null) {
            return;
        }
        // Both wasPlaying and the position must be read before release, since the released decoder
        // can no longer be asked.
        boolean wasPlaying = mediaPlayer.isPlaying();
        position = keepPosition ? mediaPlayer.getCurrentPosition() : 0;
        mediaPlayer.release();
        mediaPlayer = null;
        // The adapter is closed only after the decoder that reads it is released.
        closeDataSource();
        frameShown = false;
        VideoPlaybackController.getInstance().onPlayerStopped(this);
        if (wasPlaying && playbackListener != null) {
            playbackListener.onPlaybackChanged(false);
        }
    }

    /**
     * Close errors are logged and swallowed, and the field is cleared either way, so the next
     * player() call makes a new adapter.
     */
    private void closeDataSource() {
        if (dataSource != null) {
            try {
                dataSource.close();
            } catch (IOException e) {
                Log.w("videoplayer/close " + e);
            }
            dataSource = null;
        }
    }

    public void seekTo(int positionMs) {
        // The position is saved first, so even when no decoder can be built, getCurrentPosition
        // reports the requested time.
        position = positionMs;
        MediaPlayer player = player();
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // With no decoder this is the saved position, for example 0 after stop(false).
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : position;
    }

    public int getDuration() {
        // Asking for the duration builds and prepares a decoder if none exists; 0 means it could
        // not be prepared.
        MediaPlayer player = player();
        return player != null ? player.getDuration() : 0;
    }

    /** True once a frame has been drawn, so the player's view can replace a thumbnail. */
    public boolean isReadyToShow() {
        return frameShown;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playbackListener != null) {
            playbackListener.onPlaybackChanged(false);
        }
        if (completionListener != null) {
            completionListener.onVideoCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("videoplayer/error what=" + what + " extra=" + extra);
        stop(true);
        if (listener != null) {
            listener.onError("what=" + what + " extra=" + extra, true);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            frameShown = true;
        }
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no decoder yet, player() attaches this surface when it builds one.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching stops the decoder from drawing into the surface being destroyed;
        // surfaceCreated reattaches it.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * The decoder's reads of a player data source: opened where the decoder reads, and opened anew
     * where it jumps to. A read returns 0 while the bytes there have not arrived.
     */
    @TargetApi(23)
    static final class SourceMediaDataSource extends MediaDataSource {
        private final e source;
        /**
         * -1 means nothing is open; otherwise this is the offset of the next byte a sequential
         * read returns.
         */
        private long position = -1;
        /**
         * The total length, known only after openAt has run at least once.
         */
        private long size;

        SourceMediaDataSource(e source) {
            this.source = source;
        }

        /**
         * Anything already open gets b() first. position is set to -1 before calling a, so if a
         * throws, the adapter counts as closed and the next read opens again. Example: opening at
         * 4096 where a returns 10000 gives size 14096.
         */
        private void openAt(long at) throws IOException {
            if (position >= 0) {
                source.b();
            }
            position = -1;
            size = at + source.a(new g(at));
            position = at;
        }

        @Override
        public synchronized int readAt(long at, byte[] buffer, int offset, int size) throws IOException {
            // Only a read at the next sequential offset continues the open source. For example,
            // after reading bytes 0 to 8191 position is 8192: a read at 8192 continues, while a
            // read at 0 reopens.
            if (at != position) {
                openAt(at);
            }
            // A zero-length request still moves the source to the asked offset but reads nothing.
            if (size == 0) {
                return 0;
            }
            int read = source.a(buffer, offset, size);
            // Only positive counts advance the position, so after a 0 or negative result a read at
            // the same offset continues rather than reopening.
            if (read > 0) {
                position += read;
            }
            return read;
        }

        @Override
        public synchronized long getSize() throws IOException {
            // getSize can come before any read, so it opens at 0 just to learn the size.
            if (position < 0) {
                openAt(0);
            }
            return size;
        }

        @Override
        public synchronized void close() throws IOException {
            // The guard makes repeated closes call b() once.
            if (position >= 0) {
                position = -1;
                source.b();
            }
        }
    }
}
