/*
 * Shows an image status in a zoomable photo view, timed by a countdown whose length depends on the
 * message. Pinch gestures pause playback and hide the overlay until the last finger lifts. A tap
 * on an interactive annotation opens a popup and pauses the timer until the popup is dismissed;
 * long press, release and hide all dismiss it. The bitmap is loaded through ThreadUtils with the
 * window's longer side as its size limit, and ImageProgressProvider turns the timer into progress.
 */
package com.NorviLin.statusplayback.content;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.NorviLin.InteractiveAnnotation;
import com.NorviLin.InteractiveAnnotationHelper;
import com.NorviLin.LinkOpener;
import com.NorviLin.MessageWorker;
import com.NorviLin.PhotoView;
import com.NorviLin.StatusFilter;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.doodle.AnnotationPopup;
import com.NorviLin.emoji.EmojiUtils;
import com.NorviLin.location.MapProvider;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.VideoMessage2;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.ThreadUtils;

final class ImageContent extends StatusPlaybackContent {

    private final InteractiveAnnotationHelper annotations;
    final PhotoView photoView;
    final PlaybackTimer timer;
    /**
     * Latest annotation popup, or null until a tap opens one; each tap that hits an annotation
     * replaces it.
     */
    private AnnotationPopup doodleMenu;
    boolean isTouching;
    private final ThreadUtils threadUtils;
    private final MapProvider mapProvider;

    ImageContent(MessageWorker messageWorker, LinkOpener linkOpener, MapProvider mapProvider, AppConfig appConfig, StringResources stringResources, StatusFilter filter, ThreadUtils threadUtils, InteractiveAnnotationHelper annotationHelper, StatusPlaybackHost playbackHost) {
        super(messageWorker, linkOpener, appConfig, stringResources, filter, playbackHost);
        this.mapProvider = mapProvider;
        this.threadUtils = threadUtils;
        this.annotations = annotationHelper;
        VideoMessage2 message = getMessage();
        String text = message.caption;
        long d;
        // Messages from this fixed remote resource get 6750 ms and the user's own messages 4500
        // ms; all others get 4500 to 7500 ms.
        if ("0@s.whatsapp.net".equals(message.remoteResource)) {
            d = 6750;
        } else if (message.key.fromMe) {
            d = 4500;
        } else {
            // display time grows with the emoji count of the text, up to 89
            int emojiCount = TextUtils.isEmpty(text) ? 0 : EmojiUtils.countEmojis(text);
            // Example: 22 emojis give sqrt(22 / 89) ≈ 0.497, times 3000 ≈ 1491, so 5991 ms; no
            // caption or no emojis gives 4500 ms, and 89 or more gives 7500 ms.
            d = 4500 + (long) ((emojiCount >= 89 ? 1 : Math.sqrt(emojiCount / 89.0)) * (6000 - 3000));
        }
        this.timer = new PlaybackTimer(d);
        this.photoView = new PhotoView(getContext()) {
            @Override
            public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                ImageContent.this.host.hideOverlay(true, true);
                ImageContent.this.host.pausePlayback();
                ImageContent.this.isTouching = true;
                // Keeps the parent from intercepting the gesture while scaling.
                getParent().requestDisallowInterceptTouchEvent(true);
                return super.onScaleBegin(scaleGestureDetector);
            }

            @Override
            public final boolean onTouchEvent(MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                if (action == MotionEvent.ACTION_POINTER_DOWN && motionEvent.getPointerCount() > 1) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if ((action == MotionEvent.ACTION_UP && motionEvent.getPointerCount() == 1) || (ImageContent.this.isTouching && action == MotionEvent.ACTION_CANCEL)) {
                    ImageContent.this.isTouching = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    ImageContent.this.host.showOverlay();
                    ImageContent.this.host.resumePlayback();
                    resetZoom();
                }
                return super.onTouchEvent(motionEvent);
            }
        };
        photoView.setInitialFitTolerance(0.2f);
        photoView.setZoomEnabled(true);
        photoView.setDoubleTapToZoomEnabled(false);
        photoView.setIsLongpressEnabled(false);
    }

    private VideoMessage2 getMessage() {
        // The current item's message is cast to VideoMessage2, so a message of another type fails
        // here with a ClassCastException.
        return (VideoMessage2) Preconditions.checkNotNull(this.host.currentItem.getMessage());
    }

    @Override
    public final boolean onTap(float x, float y) {
        // Hit-tests the tap point against the message's annotations as laid out in the photo view.
        InteractiveAnnotation annotation = InteractiveAnnotationHelper.findAnnotation(this.photoView, getMessage(), x, y);
        if (annotation == null) {
            return false;
        }
        // Dismissing the popup restarts the timer, matching the pause made when it was shown.
        PopupWindow.OnDismissListener onDismissListener = this::onRestart;
        this.doodleMenu = new AnnotationPopup(this.photoView.getContext(), this.messageStore, this.mapProvider, this.annotations, (ViewGroup) this.photoView.getRootView());
        // A popup that fails to show leaves the timer running and returns false, so
        // ContentClickListener goes on to navigation.
        boolean shown = this.doodleMenu.show(this.photoView, annotation, onDismissListener);
        if (shown) {
            this.timer.pause();
        }
        return shown;
    }

    @Override
    final boolean canHandle(StatusFilter filter) {
        // Only images whose message matches the filter are played.
        return StatusPlaybackHost.matches(filter, getMessage());
    }

    private void dismissMenu() {
        // Null until the first annotation tap, so earlier calls do nothing.
        if (this.doodleMenu != null) {
            this.doodleMenu.popupWindow.dismiss();
        }
    }

    @Override
    final void onLongPress() {
        dismissMenu();
    }

    @Override
    public final void onRelease() {
        dismissMenu();
    }

    @Override
    final long getDuration() {
        return this.timer.duration;
    }

    @Override
    final void onDisplay() {
        View rootView = ((Activity) this.photoView.getContext()).getWindow().getDecorView();
        // The longer side of the window is handed to the loader through getMaxSize.
        int max = Math.max(rootView.getWidth(), rootView.getHeight());
        this.threadUtils.loadBitmap(getMessage(), this.photoView, new ThreadUtils.BitmapCallback() {
            @Override
            public final void onEmpty(View view) {
                // Clears the view when there is nothing to show.
                ImageContent.this.photoView.clearPhoto();
            }

            @Override
            public final void onLoaded(View view, Bitmap bitmap, Message2 abstractMessage) {
                ImageContent.this.photoView.setPhoto(bitmap);
            }

            @Override
            public final int getMaxSize() {
                return max;
            }

            @Override
            public final void onCancelled() {
            }
        });
    }

    @Override
    final void onPauseContent() {
        this.timer.pause();
    }

    @Override
    final void onRestart() {
        this.timer.start();
    }

    @Override
    public final void onPrepare() {
        // Each prepare starts the countdown from zero.
        this.timer.setElapsed(0L);
        this.timer.start();
        setProgressProvider(new ImageProgressProvider(this));
        refreshHost();
    }

    @Override
    public final void onResume() {
        this.timer.pause();
    }

    @Override
    final void onHide() {
        // Hiding the item closes any open annotation popup.
        dismissMenu();
    }

    @Override
    final View getView() {
        return this.photoView;
    }

    @Override
    public final void onRecycle() {
    }

    @Override
    public final void onStart() {
    }

    @Override
    final void onStop() {
    }

    @Override
    public final void onDestroy() {
    }
}
