/*
 * Shows a status ad as a zoomable image timed by a fixed five-second countdown. While the user
 * pinches, the photo view pauses playback and hides the host overlay. Once the last finger lifts
 * it restores both and resets zoom. The bitmap comes from the ad loader's cache when present;
 * otherwise a load request is queued for a loader thread that is started on first use, and a
 * per-request callback puts the decoded bitmap into the view. Pausing asks for the blurred variant
 * of the same image, and AdImageProgressProvider turns the countdown into progress and ends the
 * item at 100 percent.
 */
package com.NorviLin.statusplayback.content;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.NorviLin.LinkOpener;
import com.NorviLin.MessageWorker;
import com.NorviLin.PhotoView;
import com.NorviLin.StatusFilter;
import com.NorviLin.ads.StatusAd;
import com.NorviLin.ads.ImageLoadCallback;
import com.NorviLin.ads.StatusAdBitmapLoader;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.lanvedor.util.Log;

import java.io.File;

public final class AdImageContent extends StatusPlaybackContent {

    public final PhotoView photoView;
    final PlaybackTimer timer;
    private final StatusAdBitmapLoader.LoaderState loaderState;
    private final StatusAd ad;
    /**
     * Set when a pinch begins, so that an ACTION_CANCEL ends the gesture only if a pinch was under
     * way.
     */
    boolean isTouching;

    AdImageContent(MessageWorker messageWorker, LinkOpener linkOpener, AppConfig appConfig, StringResources stringResources, StatusFilter filter, StatusAdBitmapLoader.LoaderState loaderState, StatusPlaybackHost playbackHost, StatusAd statusAd) {
        super(messageWorker, linkOpener, appConfig, stringResources, filter, playbackHost);
        this.loaderState = loaderState;
        this.ad = statusAd;
        // 5.0 seconds times 1000 gives 5000 ms; getDuration reports this value and the progress
        // provider divides elapsed time by it.
        this.timer = new PlaybackTimer((long) (5.0d * 1000.0d));
        this.photoView = new PhotoView(getContext()) {
            @Override
            public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                AdImageContent.this.host.hideOverlay(true, true);
                AdImageContent.this.host.pausePlayback();
                AdImageContent.this.isTouching = true;
                // Keeps the parent from taking over the gesture while two fingers are scaling.
                getParent().requestDisallowInterceptTouchEvent(true);
                return super.onScaleBegin(scaleGestureDetector);
            }

            @Override
            public final boolean onTouchEvent(MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                // A second finger arriving claims the gesture before the scale detector has
                // reported a pinch.
                if (action == MotionEvent.ACTION_POINTER_DOWN && motionEvent.getPointerCount() > 1) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if ((action == MotionEvent.ACTION_UP && motionEvent.getPointerCount() == 1) || (AdImageContent.this.isTouching && action == MotionEvent.ACTION_CANCEL)) {
                    AdImageContent.this.isTouching = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    AdImageContent.this.host.showOverlay();
                    AdImageContent.this.host.resumePlayback();
                    resetZoom();
                }
                return super.onTouchEvent(motionEvent);
            }
        };
        // Double-tap zoom and long press are off, leaving pinch as the only zoom gesture.
        photoView.setInitialFitTolerance(0.2f);
        photoView.setZoomEnabled(true);
        photoView.setDoubleTapToZoomEnabled(false);
        photoView.setIsLongpressEnabled(false);
    }

    @Override
    final boolean canHandle(StatusFilter filter) {
        // Accepts any filter, unlike ImageContent, which matches the filter against its message.
        return true;
    }

    @Override
    final void onLongPress() {
    }

    @Override
    public final boolean onTap(float x, float y) {
        // Returning false lets ContentClickListener treat every tap as navigation.
        return false;
    }

    @Override
    public final void onRelease() {
    }

    @Override
    final long getDuration() {
        return this.timer.duration;
    }

    @Override
    final void onDisplay() {
        displayMedia(false);
    }

    @Override
    final void onHide() {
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

    @Override
    public final void setPaused(boolean z) {
        // Reloads the image, choosing the blurred cache entry while paused and the sharp one
        // otherwise; both go through the cache first.
        displayMedia(z);
    }

    private void displayMedia(boolean blur) {
        // The window's decor view size is the target size for the request; before layout these
        // sizes are zero.
        View contentView = ((Activity) this.photoView.getContext()).getWindow().getDecorView();
        StatusAdBitmapLoader.LoaderState loaderState = this.loaderState;
        StatusAd statusAd = this.ad;
        int width = contentView.getWidth();
        int height = contentView.getHeight();
        // Each request has its own callback object, which shows the decoded bitmap.
        final class MediaCallback implements ImageLoadCallback {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                photoView.setPhoto(bitmap);
            }
        }
        MediaCallback callback = new MediaCallback();
        Log.i("StatusAdBitmapCache/displayMediaFile started for ad=" + statusAd + " imageView=" + photoView + " width=" + width + " height=" + height + " callback=" + callback + " blur=" + blur);
        // Blurred and sharp images of the same ad get different keys, so each is cached and loaded
        // separately.
        String key = StatusAdBitmapLoader.getCacheKey(statusAd, blur ? StatusAdBitmapLoader.ImageKind.MEDIA_IMAGE_BLUR : StatusAdBitmapLoader.ImageKind.MEDIA_IMAGE);
        File mediaFile = loaderState.loader.adManager.getMediaFile(statusAd);
        Log.i("StatusAdBitmapCache/displayMediaFile loading cache with key=" + key);
        Bitmap bitmap = StatusAdBitmapLoader.getCachedBitmap(loaderState.loader, key);
        // A cache hit is shown at once on the calling thread and nothing is queued.
        if (bitmap != null) {
            Log.i("StatusAdBitmapCache/LoaderThread success key=" + key + " imageView=" + photoView);
            photoView.setPhoto(bitmap);
            return;
        }
        // Tags the view with the key of the latest request made for it.
        photoView.setTag(key);
        Log.i("StatusAdBitmapCache/displayMediaFile add to queue with key=" + key);
        StatusAdBitmapLoader.LoadRequest loadRequest = loaderState.loader.new LoadRequest(key, mediaFile, photoView, width, height, blur, callback);
        // The queue is shared with the loader thread; adding and notifying under its lock wakes a
        // thread waiting on it.
        synchronized (loaderState.pendingRequests) {
            loaderState.pendingRequests.add(loadRequest);
            loaderState.pendingRequests.notify();
        }
        // The loader thread is created once per loader state and reused for later requests.
        if (loaderState.loaderThread == null) {
            Log.i("StatusAdBitmapCache/Loader starting LoaderThread");
            loaderState.loaderThread = loaderState.loader.new LoaderThread(loaderState.pendingRequests);
            loaderState.loaderThread.start();
        }
    }

    @Override
    final View getView() {
        return this.photoView;
    }

    @Override
    public final void onPrepare() {
        // Starting from zero elapsed on every prepare means a re-shown ad runs its full five
        // seconds again.
        this.timer.setElapsed(0L);
        this.timer.start();
        setProgressProvider(new AdImageProgressProvider(this));
        refreshHost();
    }

    @Override
    public final void onResume() {
        this.timer.pause();
    }

    @Override
    final void onPauseContent() {
        this.timer.pause();
    }

    @Override
    final void onRestart() {
        this.timer.start();
    }
}
