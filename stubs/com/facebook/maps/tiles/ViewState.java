package com.facebook.maps.tiles;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

/**
 * Stand-in for the vendor maps SDK's camera state (the renderer is not rebuilt): centre in world units 0..1,
 * world size in pixels at the zoom, focus at the view's middle, no rotation.
 */
public final class ViewState {
    private final View view;
    public double centerX = 0.5;
    public double centerY = 0.5;
    public int zoom;
    public int tileCount = 1;
    /** Low-resolution stand-in shown until the first tile arrives. */
    public Bitmap placeholder;
    public float scale = 1f;
    public float rotation;
    public float worldSize = 256f;
    public float focusX;
    public float focusY;
    public double halfSpanX;
    public double halfSpanY;
    public int viewWidth;
    public int viewHeight;
    public final Matrix rotationMatrix = new Matrix();
    public final Matrix inverseRotationMatrix = new Matrix();

    ViewState(View view) {
        this.view = view;
    }

    public void postInvalidateOnAnimation() {
        view.postInvalidateOnAnimation();
    }

    public void postInvalidateDelayed(long delayMs) {
        view.postInvalidateDelayed(delayMs);
    }

    void update(int width, int height, double latitude, double longitude, int zoom) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.zoom = zoom;
        this.tileCount = 1 << zoom;
        this.centerX = Projection.longitudeToX(longitude);
        this.centerY = Projection.latitudeToY(latitude);
        this.worldSize = 256f * (float) Math.pow(2, zoom) * scale;
        this.focusX = width / 2f;
        this.focusY = height / 2f;
        this.halfSpanX = focusX / worldSize;
        this.halfSpanY = focusY / worldSize;
    }
}
