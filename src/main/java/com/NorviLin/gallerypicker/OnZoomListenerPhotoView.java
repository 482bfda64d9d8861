/*
 * Extends PhotoView to report scale changes to an optional OnZoomListener after double taps, pinch
 * starts and pinch ends, each as a boolean comparing the current scale with the minimum.
 */
package com.NorviLin.gallerypicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.NorviLin.PhotoView;

public class OnZoomListenerPhotoView extends PhotoView {
    private OnZoomListener zoomListener;

    public OnZoomListenerPhotoView(Context context) {
        super(context);
    }

    public OnZoomListenerPhotoView(Context context, AttributeSet set) {
        super(context, set);
    }

    public OnZoomListenerPhotoView(Context context, AttributeSet set, int i) {
        super(context, set, i);
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        boolean onDoubleTap = super.onDoubleTap(motionEvent);
        // Fires only when the superclass handled the tap; true means the scale is not at minimum.
        if (onDoubleTap && this.zoomListener != null) {
            this.zoomListener.onZoomChanged(getScale() != getMinScale());
        }
        return onDoubleTap;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        boolean onScaleBegin = super.onScaleBegin(scaleGestureDetector);
        if (onScaleBegin && this.zoomListener != null) {
            // Fires only if the pinch began; true here means the scale is still at minimum.
            this.zoomListener.onZoomChanged(getScale() == getMinScale());
        }
        return onScaleBegin;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        boolean z = true;
        super.onScaleEnd(scaleGestureDetector);
        if (this.zoomListener != null) {
            // Fires after every pinch; with min 1.0, scale 1.0 sends true and scale 2.0 sends
            // false.
            if (getScale() > getMinScale()) {
                z = false;
            }
            this.zoomListener.onZoomChanged(z);
        }
    }

    public void setOnZoomListener(OnZoomListener listener) {
        this.zoomListener = listener;
    }
}
