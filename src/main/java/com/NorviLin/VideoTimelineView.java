/*
 * Draws the video's frames across a track that sits between two handle-wide margins. It shades the
 * parts outside trimStart..trimEnd and draws the two handles, plus a playback cursor when no
 * handle is dragged. toX and toTime map time to x linearly over the track, so drawing and touch
 * share one scale. A touch near a handle picks it, moves clamp its time and report through
 * TrimListener, and lifting ends the drag. Frames load lazily from onDraw in an AsyncTask.
 * getFrameAtTime takes microseconds and receives duration times 1000, so duration and the trim
 * times are in milliseconds.
 */
package com.NorviLin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanvedor.util.Log;
import com.lanvedor.util.MediaFileUtils;

import java.io.File;

/**
 * Trim bar of the video preview: a strip of frames with a start and an end handle. Dragging a
 * handle moves that end of the selection, never past the other handle nor wider than maxTrim.
 */
public class VideoTimelineView extends View {

    public interface TrimListener {
        void onTrimStart();

        void onTrimChanged(long start, long end);

        void onTrimEnd();
    }

    public interface VideoPlayback {
        boolean isPlaying();

        long getPosition();
    }

    private static final int FRAME_COUNT = 8;

    public File videoFile;
    public Bitmap[] frames;
    /**
     * Stays set after loading finishes, so the check in onDraw starts at most one load for a view.
     */
    public AsyncTask<Void, Void, Bitmap[]> frameLoader;
    /**
     * With zero or less, touches are refused and every time maps to the track's left edge.
     */
    public long duration;
    public long trimStart;
    public long trimEnd;
    /** 0 while no handle is dragged, 1 for the start handle, 2 for the end handle. */
    public int activeHandle;
    /**
     * Long.MAX_VALUE stands for no limit until setMaxTrim is called.
     */
    private long maxTrim = Long.MAX_VALUE;
    private TrimListener trimListener;
    private VideoPlayback videoPlayback;
    private final float handleWidth;
    private final float touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public VideoTimelineView(Context context) {
        this(context, null);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes in dp converted to pixels. A down within 24dp of a handle's centre can grab that
        // handle.
        handleWidth = 12 * density;
        touchSlop = 24 * density;
    }

    public void setTrimListener(TrimListener trimListener) {
        this.trimListener = trimListener;
    }

    public void setVideoPlayback(VideoPlayback videoPlayback) {
        this.videoPlayback = videoPlayback;
    }

    /** Narrows the selection from its start when it is wider than the new limit. */
    public void setMaxTrim(long maxTrim) {
        this.maxTrim = maxTrim;
        // Example: a selection 2000..12000 with a new limit of 5000 becomes 2000..7000, and the
        // listener is told. A selection already within the limit is left untouched.
        if (trimEnd - trimStart > maxTrim) {
            trimEnd = trimStart + maxTrim;
            if (trimListener != null) {
                trimListener.onTrimChanged(trimStart, trimEnd);
            }
        }
        invalidate();
    }

    private float trackWidth() {
        // The track is the width between the two handle margins. It is at least 1, so the
        // divisions never hit zero before layout.
        return Math.max(1f, getWidth() - 2 * handleWidth);
    }

    private float toX(long time) {
        // Example: width 224 and handleWidth 12 give a 200 px track, so time 2500 of 10000 maps to
        // 12 + 50 = 62.
        return handleWidth + (duration <= 0 ? 0 : trackWidth() * time / duration);
    }

    private long toTime(float x) {
        // The inverse of toX, clamped to the track, so a finger past either end yields 0 or
        // duration.
        float fraction = Math.min(1f, Math.max(0f, (x - handleWidth) / trackWidth()));
        return (long) (fraction * duration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The distances are measured to each handle's centre: the start handle sits left
                // of its time, the end handle right of it.
                float toStart = Math.abs(x - (toX(trimStart) - handleWidth / 2));
                float toEnd = Math.abs(x - (toX(trimEnd) + handleWidth / 2));
                // A down farther than touchSlop from both handles, or before a duration is known,
                // is refused, so the event goes to other views.
                if (duration <= 0 || Math.min(toStart, toEnd) > touchSlop) {
                    return false;
                }
                // The nearer handle wins, and a tie goes to the end handle.
                activeHandle = toStart < toEnd ? 1 : 2;
                if (getParent() != null) {
                    // Stops scrolling parents from taking over the gesture while a handle is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (trimListener != null) {
                    trimListener.onTrimStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activeHandle == 0) {
                    return false;
                }
                long time = toTime(x);
                if (activeHandle == 1) {
                    // Start stays within 0, trimEnd - maxTrim and trimEnd. Example: end 9000,
                    // limit 5000 and a finger at 2000 give start 4000.
                    trimStart = Math.min(trimEnd, Math.max(time, Math.max(0, trimEnd - maxTrim)));
                } else {
                    // End stays within trimStart, trimStart + maxTrim and duration. Example: start
                    // 1000, limit 5000, duration 10000 and a finger at 8000 give end 6000.
                    trimEnd = Math.max(trimStart, Math.min(time, Math.min(duration, trimStart + maxTrim)));
                }
                if (trimListener != null) {
                    trimListener.onTrimChanged(trimStart, trimEnd);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel that ends no drag is not handled here.
                if (activeHandle == 0) {
                    return false;
                }
                activeHandle = 0;
                if (trimListener != null) {
                    trimListener.onTrimEnd();
                }
                invalidate();
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only while a drag is active.
                return activeHandle != 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = 0;
        float bottom = getHeight();
        // Waits for a width so the strip has room. The view's height at this moment also fixes the
        // frame size.
        if (frames == null && frameLoader == null && videoFile != null && getWidth() > 0) {
            loadFrames();
        }
        if (frames != null) {
            // Frames share the track equally and are each stretched to their slot. A frame that
            // failed to decode leaves its slot unpainted.
            float frameWidth = trackWidth() / frames.length;
            for (int i = 0; i < frames.length; i++) {
                if (frames[i] != null) {
                    rect.set(handleWidth + i * frameWidth, top, handleWidth + (i + 1) * frameWidth, bottom);
                    canvas.drawBitmap(frames[i], null, rect, null);
                }
            }
        }
        float startX = toX(trimStart);
        float endX = toX(trimEnd);
        paint.setColor(0x99000000);
        // Shades from the track's left edge to the start time, and from the end time to the
        // track's right edge.
        canvas.drawRect(handleWidth, top, startX, bottom, paint);
        canvas.drawRect(endX, top, getWidth() - handleWidth, bottom, paint);
        paint.setColor(0xFFFFFFFF);
        // The white handle bars sit just outside startX and endX, matching the centres used in
        // onTouchEvent. Thin bars along the top and bottom join them.
        canvas.drawRect(startX - handleWidth, top, startX, bottom, paint);
        canvas.drawRect(endX, top, endX + handleWidth, bottom, paint);
        canvas.drawRect(startX, top, endX, top + handleWidth / 4, paint);
        canvas.drawRect(startX, bottom - handleWidth / 4, endX, bottom, paint);
        // The cursor is hidden while dragging. A negative position draws nothing, and positions
        // past the end are drawn at the end.
        if (videoPlayback != null && activeHandle == 0) {
            long position = videoPlayback.getPosition();
            if (position >= 0) {
                float cursorX = toX(Math.min(duration, position));
                canvas.drawRect(cursorX - handleWidth / 6, top, cursorX + handleWidth / 6, bottom, paint);
            }
        }
    }

    /** Decodes FRAME_COUNT frames spread over the video, off the main thread. */
    private void loadFrames() {
        final String path = videoFile.getAbsolutePath();
        // Values are copied on the main thread, so the background work never reads view fields
        // that may change meanwhile.
        final long length = duration;
        final int height = Math.max(1, getHeight());
        frameLoader = new AsyncTask<Void, Void, Bitmap[]>() {
            @Override
            protected Bitmap[] doInBackground(Void... params) {
                Bitmap[] result = new Bitmap[FRAME_COUNT];
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    for (int i = 0; i < FRAME_COUNT && !isCancelled(); i++) {
                        // Samples the middle of each of FRAME_COUNT equal slices. Example: with
                        // duration 8000 ms, frame i is taken at (2i+1) × 500 ms, passed as
                        // microseconds.
                        Bitmap frame = retriever.getFrameAtTime(length * 1000 * (2 * i + 1) / (2 * FRAME_COUNT));
                        if (frame != null) {
                            // Scales to the view's height while keeping the aspect ratio: a
                            // 640x360 frame at height 90 becomes 160x90. The max(1, …) guards keep
                            // both sizes above zero.
                            int width = Math.max(1, frame.getWidth() * height / Math.max(1, frame.getHeight()));
                            result[i] = Bitmap.createScaledBitmap(frame, width, height, true);
                        }
                    }
                } catch (RuntimeException e) {
                    // An unreadable file is only logged. The frames decoded before the failure are
                    // still returned, and the retriever is released in every case.
                    Log.e("videotimeline/frames " + path, e);
                } finally {
                    MediaFileUtils.release(retriever);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Bitmap[] result) {
                // onPostExecute runs on the main thread, so storing frames and invalidating here
                // happen on the UI thread.
                frames = result;
                invalidate();
            }
        };
        frameLoader.execute();
    }
}
