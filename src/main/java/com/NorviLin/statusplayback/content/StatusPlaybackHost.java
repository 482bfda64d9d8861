/*
 * Sits between a playback page's views and its StatusPlaybackContent. setContent puts the content
 * view under the caption and progress overlay, hooks up its touch listeners and runs attach,
 * display and prepare; the content then reports back through onContentPrepared, which marks the
 * page prepared and playing. Pause and resume only flip the paused flag and forward to the
 * content, so the flag is kept even before content exists and is applied once it is prepared. All
 * timed work runs on one main-thread Handler that the content shares, so release clears the page's
 * and the content's pending callbacks together.
 */
package com.NorviLin.statusplayback.content;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.NorviLin.ReadMoreTextView;
import com.NorviLin.StatusFilter;
import com.NorviLin.protocol.Message2;
import com.NorviLin.statusplayback.StatusPlaybackProgressView;
import com.lanvedor.util.Log;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One playback page: holds the item shown, its content, caption and overlay, and turns touches
 * into pause, resume and steps, which the controller carries out.
 */
public final class StatusPlaybackHost {
    public final View rootView;
    final StatusPlaybackProgressView progressView;
    /**
     * Bound to the main looper, so every runnable posted here, by this page or by its content
     * through host.handler, runs on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Controller controller;
    final Item currentItem;
    final ReadMoreTextView captionView;
    final View captionContainer;
    final View captionBackground;
    /**
     * Pending hide of the overlay; showOverlay, cancelTouch, resumePlayback and navigate all
     * remove it, so a hide queued earlier cannot fire after the overlay is wanted again.
     */
    final Runnable hideOverlayRunnable = new HideOverlayRunnable(this);
    StatusPlaybackContent content;
    /**
     * Set only by pausePlayback and resumePlayback and never reset by setContent, so a page paused
     * before its content is prepared stays paused.
     */
    boolean paused;
    /**
     * True from onContentPrepared until navigate or release; TextStatusContent counts as playing
     * only while this is set and paused is not.
     */
    boolean playing;
    /**
     * Reset by every setContent and set by onContentPrepared; while false, isTouchDisabled reports
     * true.
     */
    private boolean prepared;

    /** Carries out what a page asks: who is attached, when an item ends and moving between items. */
    public interface Controller {
        void register(StatusPlaybackHost host);

        void unregister(StatusPlaybackHost host);

        void onContentComplete();

        boolean canNavigate(boolean forward, int direction, int navigation);

        void navigate(int direction);
    }

    /** The status the page shows. */
    public interface Item {
        Message2 getMessage();

        void onTouchDown();
    }

    public StatusPlaybackHost(View rootView, StatusPlaybackProgressView progressView, ReadMoreTextView captionView, View captionContainer, View captionBackground, Controller controller, Item currentItem) {
        this.rootView = rootView;
        this.progressView = progressView;
        this.captionView = captionView;
        this.captionContainer = captionContainer;
        this.captionBackground = captionBackground;
        this.controller = controller;
        this.currentItem = currentItem;
        captionView.setReadMoreListener(new CaptionReadMoreListener(this));
    }

    /** A page with no filter takes every status. */
    static boolean matches(StatusFilter filter, Message2 message) {
        return filter == null || filter.matches(message);
    }

    /** Shows content in the page (its picture or thumbnail too), wires the touch listeners and prepares it; playback starts in onContentPrepared. */
    void setContent(StatusPlaybackContent content) {
        this.content = content;
        this.prepared = false;
        View view = content.getContentView();
        ((ViewGroup) this.rootView).addView(view, 0);
        // Both listeners get the same two objects, so what one records about a press the other can
        // read.
        PointF downPoint = new PointF();
        AtomicLong downTime = new AtomicLong();
        view.setOnTouchListener(new ContentTouchListener(this, downPoint, downTime));
        view.setOnClickListener(new ContentClickListener(this, downTime, downPoint, view));
        // The content is attached, shows its still image, then prepares; prepare may end the item
        // at once, as a video with no file does.
        content.onAttach();
        content.onDisplay();
        content.onPrepare();
    }

    /** Tears the content down, e.g. when the page leaves the screen. */
    public void release() {
        // Passing null removes every callback and message on this handler, including the content's
        // own timers posted on it.
        this.handler.removeCallbacksAndMessages(null);
        if (this.content != null) {
            ((ViewGroup) this.rootView).removeView(this.content.getContentView());
            this.content.onHide();
            this.content.onStop();
            this.content.onDetach();
            this.content.onDestroy();
        }
        this.playing = false;
    }

    void onContentPrepared() {
        Log.i("statusplaybackhost/prepared " + this.content);
        this.prepared = true;
        this.playing = true;
        // A pause that arrived while preparing is applied now, since pausePlayback could only set
        // the flag then.
        if (this.paused) {
            this.content.onPauseContent();
        }
    }

    /** Touches are ignored until the content is ready to play. */
    boolean isTouchDisabled() {
        return !this.prepared;
    }

    void navigate(int direction) {
        this.handler.removeCallbacks(this.hideOverlayRunnable);
        this.playing = false;
        // The outgoing content gets onStop before the controller changes item.
        this.content.onStop();
        this.controller.navigate(direction);
    }

    /** Whether the page holds the viewer: its caption is open for reading, so taps close it rather than step on. */
    public boolean isPlaying() {
        return this.captionView.expanded;
    }

    /** The title bar gets its shadow over pictures and videos, not over text. */
    public boolean isTitleVisible() {
        return this.content != null && !(this.content instanceof TextStatusContent);
    }

    public boolean shouldProtectTitle() {
        return isTitleVisible();
    }

    /** Ends a press held on the page: the overlay comes back. */
    public void cancelTouch() {
        this.handler.removeCallbacks(this.hideOverlayRunnable);
        showOverlay();
    }

    public void start() {
        resumePlayback();
    }

    public void setPaused(boolean paused) {
        if (paused) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    /** A tap the screen passes on: the content may act on it (e.g. a location in a picture). */
    public void onTap(float x, float y) {
        if (this.content != null) {
            this.content.onTap(x, y);
        }
    }

    public void onSegmentDrag(int x, int y) {
        // The int position widens to float and is handled as a tap at that point.
        onTap(x, y);
    }

    public void onConfigurationChanged() {
        if (this.content != null) {
            // Passes the root's current size, which is 0 by 0 before the first layout.
            this.content.onSizeChanged(this.rootView.getWidth(), this.rootView.getHeight());
        }
    }

    public void onConfigChanged() {
        onConfigurationChanged();
    }

    public void pausePlayback() {
        // Only the first call acts, so repeated pauses do not call onPauseContent again; with no
        // content yet, only the flag is set.
        if (!this.paused) {
            this.paused = true;
            if (this.content != null) {
                this.content.onPauseContent();
            }
        }
    }

    public void resumePlayback() {
        // The pending overlay hide is cancelled even when the page was not paused; onRestart runs
        // only on a real change from paused to playing.
        this.handler.removeCallbacks(this.hideOverlayRunnable);
        if (this.paused) {
            this.paused = false;
            if (this.content != null) {
                this.content.onRestart();
            }
        }
    }

    void showOverlay() {
        this.handler.removeCallbacks(this.hideOverlayRunnable);
        this.progressView.setVisibility(View.VISIBLE);
        this.captionContainer.setVisibility(View.VISIBLE);
    }

    /** withCaption hides the caption too (a pinch wants the whole picture); a held press keeps it. */
    void hideOverlay(boolean withCaption, boolean animate) {
        hide(this.progressView, animate);
        if (withCaption) {
            hide(this.captionContainer, animate);
        }
    }

    private static void hide(View view, boolean animate) {
        // Fades from full to no opacity over 300 ms only when asked and the view is currently
        // showing; a view already hidden is just set INVISIBLE.
        if (animate && view.getVisibility() == View.VISIBLE) {
            AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
            fade.setDuration(300);
            view.startAnimation(fade);
        }
        // INVISIBLE keeps the view's layout space, so showOverlay brings the caption and progress
        // bar back in place.
        view.setVisibility(View.INVISIBLE);
    }
}
