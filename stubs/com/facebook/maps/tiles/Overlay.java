package com.facebook.maps.tiles;

import android.content.Context;
import android.graphics.Canvas;

import com.facebook.maps.overlay.Bounds;
import com.facebook.tiles.GeoPoint;

/**
 * Stand-in for the vendor maps SDK's overlay base (the renderer is not rebuilt): holds the map, its projection and
 * the overlay's state; subclasses draw, hit-test and take the touch events they override.
 */
public abstract class Overlay {
    protected final MapView mapView;
    protected final Context context;
    protected final Projection projection;
    protected final Projection projector;
    protected final float density;
    protected final int tileSize = 256;
    protected final float[] tmpCoords = new float[2];
    protected final float[] screenPoint = new float[2];
    private final Bounds viewBounds = new Bounds();
    protected double mapX;
    protected double mapY;
    public float zIndex;
    public float elevation;
    public boolean visible = true;
    public boolean enabled = true;

    protected Overlay(MapView mapView) {
        this.mapView = mapView;
        this.context = mapView.getContext();
        this.projection = mapView.getProjection();
        this.projector = projection;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public final void invalidate() {
        mapView.invalidate();
    }

    /** Flags what changed (1 position, 2 drag, 4 info window); the map redraws. */
    public final void markDirty(int flags) {
        mapView.invalidate();
    }

    /**
     * True when the map-space box, shifted by whole worlds, overlaps the view; out[0] gets that shift.
     */
    protected final boolean projectBounds(Bounds box, float[] out) {
        projection.updateBounds(viewBounds);
        int shift = (int) Math.ceil(viewBounds.minX - box.maxX);
        out[0] = shift;
        return box.minX + shift <= viewBounds.maxX && box.maxY >= viewBounds.minY && box.minY <= viewBounds.maxY;
    }

    /** 2 for a hit, 1 for a hit in the touch slop only, 0 for a miss. */
    public int hitTest(float x, float y) {
        return 0;
    }

    public GeoPoint getPosition() {
        return null;
    }

    public void draw(Canvas canvas) {
    }

    public void drawTiles(Canvas canvas) {
    }

    public void onVisibilityChanged(boolean visibility) {
        visible = visibility;
    }

    public void onResume() {
    }

    public void onViewportChanged() {
    }

    public void onStateChanged() {
    }

    public boolean onTap(float x, float y) {
        return false;
    }

    public boolean onClick(float x, float y) {
        return false;
    }

    public boolean onLongPress(float x, float y) {
        return false;
    }

    public boolean onPress(float x, float y) {
        return false;
    }

    public boolean onDrag(float x, float y) {
        return false;
    }

    public boolean onTouchMove(float x, float y) {
        return false;
    }

    public void onHighlight() {
    }

    public void onRelease() {
    }

    public void onTouchEnd() {
    }

    public void onInfoTap() {
    }
}
