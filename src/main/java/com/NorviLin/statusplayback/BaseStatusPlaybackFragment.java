/*
 * Abstract base for one status-playback page: subclasses supply pause and seek-lock state, menu
 * callbacks and volume visibility handling. PopupMenuOpener shows a popup menu when its anchor is
 * clicked and shows it again whenever the anchor moves on screen. It reports a real dismissal
 * through onMenuDismissed and keeps the shared popupShowing flag current. PlaybackController
 * forwards playback events to the listener from getMenuOpener and fades the content and progress
 * overlay in and out. hideVolumeTask fades out and removes volumeView.
 */
package com.NorviLin.statusplayback;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.NorviLin.ads.StatusAd;
import com.lanvedor.util.Log;

public abstract class BaseStatusPlaybackFragment extends Fragment {
    boolean playing;
    /**
     * Set true each time a popup is shown or shown again, and false in the dismiss listener.
     */
    protected boolean popupShowing;
    public AudioVolumeView volumeView;
    /**
     * Cached so setVolumeVisible calls onVolumeVisibilityChanged only when the value changes.
     */
    boolean volumeVisible;
    /**
     * Uses volumeView, so that field must be set before the task runs.
     */
    final Runnable hideVolumeTask;

    protected abstract class PopupMenuOpener implements View.OnClickListener {
        public final int[] currentLocation;
        public final int[] lastLocation;
        protected final PopupMenu popupMenu;
        /**
         * True while the layout listener dismisses and shows the popup again, so that dismissal is
         * not reported as the user closing the menu.
         */
        protected boolean menuShown;
        public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
        public final View anchor;
        public ViewTreeObserver observer;

        PopupMenuOpener(PopupMenu popupMenu, View anchor) {
            this.currentLocation = new int[2];
            this.lastLocation = new int[2];
            this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    // Re-show the popup when the anchor has moved on screen.
                    PopupMenuOpener.this.anchor.getLocationOnScreen(PopupMenuOpener.this.currentLocation);
                    if (PopupMenuOpener.this.lastLocation[0] != PopupMenuOpener.this.currentLocation[0] || PopupMenuOpener.this.lastLocation[1] != PopupMenuOpener.this.currentLocation[1]) {
                        PopupMenuOpener.this.lastLocation[0] = PopupMenuOpener.this.currentLocation[0];
                        PopupMenuOpener.this.lastLocation[1] = PopupMenuOpener.this.currentLocation[1];
                        // Dismissing runs the dismiss listener, which clears observer and sets
                        // popupShowing false; the lines after show() restore menuShown, the layout
                        // listener and popupShowing.
                        boolean held = PopupMenuOpener.this.menuShown;
                        PopupMenuOpener.this.menuShown = true;
                        PopupMenuOpener.this.popupMenu.dismiss();
                        PopupMenuOpener.this.popupMenu.show();
                        if (PopupMenuOpener.this.observer == null) {
                            PopupMenuOpener.this.observer = PopupMenuOpener.this.anchor.getViewTreeObserver();
                            PopupMenuOpener.this.observer.addOnGlobalLayoutListener(PopupMenuOpener.this.layoutListener);
                        }
                        PopupMenuOpener.this.menuShown = held;
                        BaseStatusPlaybackFragment.this.popupShowing = true;
                    }
                }
            };
            this.popupMenu = popupMenu;
            this.anchor = anchor;
        }

        @Override
        public void onClick(View v) {
            // Registers the layout listener only once; the dismiss listener clears observer, so a
            // later click registers it again.
            if (this.observer == null) {
                this.observer = this.anchor.getViewTreeObserver();
                this.observer.addOnGlobalLayoutListener(this.layoutListener);
            }
            // Records where the anchor is now, so a layout pass that does not move it never shows
            // the menu again.
            this.anchor.getLocationOnScreen(this.currentLocation);
            this.lastLocation[0] = this.currentLocation[0];
            this.lastLocation[1] = this.currentLocation[1];
            // False here means a dismissal from now on counts as a real close and reaches
            // onMenuDismissed.
            this.menuShown = false;
            // Items are rebuilt on every open: the menu is cleared, then the subclass adds items
            // in onMenuOpening.
            this.popupMenu.getMenu().clear();
            onMenuOpening();
            this.popupMenu.setOnDismissListener(menu -> {
                if (!PopupMenuOpener.this.menuShown) {
                    BaseStatusPlaybackFragment.this.onMenuDismissed();
                }
                if (PopupMenuOpener.this.observer != null) {
                    // Removing a listener from a ViewTreeObserver that is no longer alive throws,
                    // so dead observers are only dropped.
                    if (PopupMenuOpener.this.observer.isAlive()) {
                        PopupMenuOpener.this.observer.removeGlobalOnLayoutListener(PopupMenuOpener.this.layoutListener);
                    }
                    PopupMenuOpener.this.observer = null;
                }
                BaseStatusPlaybackFragment.this.popupShowing = false;
            });
            this.popupMenu.setOnMenuItemClickListener(item -> PopupMenuOpener.this.onMenuItemSelected(item));
            this.popupMenu.show();
            BaseStatusPlaybackFragment.this.popupShowing = true;
            BaseStatusPlaybackFragment.this.onMenuShown();
        }

        protected abstract void onMenuOpening();

        protected abstract boolean onMenuItemSelected(MenuItem menuItem);
    }

    /**
     * Links a progress view and a content overlay to the listener from getMenuOpener; each
     * forwarding method does nothing when that listener is null.
     */
    public abstract class PlaybackController {
        private final View contentView;
        private final StatusPlaybackProgressView progressView;

        protected abstract boolean onSegmentRelease(int i, int i2);

        protected abstract String getStatusId();

        public abstract void onStart();

        protected abstract StatusPlaybackFragment.Listener getMenuOpener();

        protected abstract boolean onSegmentDrag(int i, int i2);

        public PlaybackController(StatusPlaybackProgressView progressView, View contentView) {
            this.progressView = progressView;
            this.contentView = contentView;
        }

        public final void onPlaybackEvent(Object tag) {
            StatusPlaybackFragment.Listener opener = getMenuOpener();
            if (opener != null) {
                opener.onEvent(tag);
            }
        }

        /**
         * forward true goes to onSegmentDrag, false to onSegmentRelease, each with the same index
         * and location.
         */
        public final boolean onTouchSegment(boolean forward, int index, int location) {
            if (forward) {
                return onSegmentDrag(index, location);
            }
            return onSegmentRelease(index, location);
        }

        /** Whether the page shown is paused (menu, details or a held press). */
        public final boolean isPaused() {
            return BaseStatusPlaybackFragment.this.isPaused();
        }

        /** The host's handler of delete and forward on own statuses, or null. */
        public final StatusPlaybackFragment.ActionListener getActionListener() {
            StatusPlaybackFragment.Listener opener = getMenuOpener();
            // Null both when there is no listener and when the listener is not an ActionListener.
            return opener instanceof StatusPlaybackFragment.ActionListener ? (StatusPlaybackFragment.ActionListener) opener : null;
        }

        public final void onPlaybackPause(Object tag) {
            StatusPlaybackFragment.Listener opener = getMenuOpener();
            if (opener != null) {
                opener.onPaused(tag);
            }
        }

        public final void onPlaybackFinished() {
            Log.i("statusplaybackfragment/playback finished " + getStatusId());
            // Detaches the progress provider before the subclass's onSegmentDrag runs with fixed
            // arguments.
            this.progressView.setProgressProvider(null);
            onSegmentDrag(4, 6);
        }

        public final void showOverlay() {
            // The check stops a fade from restarting while the overlay is
            // already shown. Both views share one animation.
            if (this.contentView.getVisibility() != 0) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                // 300 ms fade; visibility changes right after the animation starts, and showing
                // and hiding use the same duration.
                alphaAnimation.setDuration(300);
                this.contentView.startAnimation(alphaAnimation);
                this.progressView.startAnimation(alphaAnimation);
                this.contentView.setVisibility(View.VISIBLE);
                this.progressView.setVisibility(View.VISIBLE);
            }
        }

        public final void hideOverlay() {
            // INVISIBLE keeps the views' layout space while hidden.
            if (this.contentView.getVisibility() != 4) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(300);
                this.contentView.startAnimation(alphaAnimation);
                this.progressView.startAnimation(alphaAnimation);
                this.contentView.setVisibility(View.INVISIBLE);
                this.progressView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * The fragment's seek lock wins; otherwise the listener decides, and no listener means
         * unlocked.
         */
        public final boolean isInteractionLocked() {
            if (BaseStatusPlaybackFragment.this.isSeekLocked()) {
                return true;
            }
            StatusPlaybackFragment.Listener opener = getMenuOpener();
            return opener != null ? opener.isInteractionLocked() : false;
        }
    }

    public BaseStatusPlaybackFragment() {
        this.hideVolumeTask = new Runnable() {
            @Override
            public final void run() {
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                // A 125 ms fade, shorter than the overlay's 300 ms.
                anim.setDuration(125);
                BaseStatusPlaybackFragment.this.volumeView.startAnimation(anim);
                // The fade plays on the view as it is hidden.
                BaseStatusPlaybackFragment.this.volumeView.setVisibility(View.GONE);
            }
        };
    }

    public abstract void onStatusChanged(StatusAd statusAd, int i);

    public abstract void onVisibleRectChanged(Rect rect);

    public abstract void onVolumeVisibilityChanged(boolean z);

    public abstract boolean isSeekLocked();

    public abstract void onPageScrolled(int i);

    public abstract void onPageSelected(int i);

    public abstract void setPlaybackPaused(boolean z);

    public abstract void onSegmentTap(int i, int i2);

    public abstract String getSubtitle();

    public abstract boolean isPaused();

    public abstract void onMenuShown();

    public abstract void onMenuDismissed();

    /**
     * Repeated calls with an unchanged value do nothing.
     */
    public final void setVolumeVisible(boolean visible) {
        if (this.volumeVisible != visible) {
            this.volumeVisible = visible;
            onVolumeVisibilityChanged(visible);
        }
    }
}
