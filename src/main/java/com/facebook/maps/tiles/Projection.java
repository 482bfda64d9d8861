package com.facebook.maps.tiles;

import android.graphics.Point;

import com.facebook.tiles.GeoPoint;
import com.facebook.tiles.GeoQuad;
import com.facebook.tiles.GeoShape;
import com.facebook.maps.overlay.Bounds;

/**
 * Class for converting between geographic point and screen points.
 *
 * World coordinates run from 0 to 1 on both axes.
 */
public final class Projection {
    private final float[] scratch = new float[2];
    private final Bounds tileBounds = new Bounds();

    Projection(MapView view) {
        this.view = view;
    }

    /**
     * Maps -180..180 degrees linearly onto 0..1, so 0 degrees gives 0.5 and 90 degrees gives 0.75;
     * values outside that range fall outside 0..1 and are not clamped.
     */
    public static float longitudeToX(double point) {
        // -180, 180, map to 0...1.0
        point += 180;
        return (float) point / 360.0F;
    }

    /**
     * Mercator y: the equator gives 0.5, north is toward 0. Latitudes near plus or minus 90 make
     * the log diverge, so poles give infinite or NaN results.
     */
    public static float latitudeToY(double point) {
        point = point * Math.PI / 180.0;
        point = 0.5 - Math.log((1 + Math.sin(point)) / (1 - Math.sin(point))) / (Math.PI * 4);
        // 90, -90 to 0, 1
        return (float) point;
    }

    public static double xToLongitude(double point) {
        return 360 * point - 180;
    }

    /**
     * Inverse of latitudeToY: y 0.5 gives 0 degrees, and y 0 gives about 85.05 degrees, the
     * Mercator limit.
     */
    public static double yToLatitude(double y) {
        return (2 * Math.atan(Math.exp((1.0 - 2 * y) * Math.PI)) - Math.PI * 0.5) * (180.0 / Math.PI);
    }

    /**
     * Converts a screen distance to world units; with worldSize 512 and scale 2, 1024 pixels
     * equals 1.0, one full world width.
     */
    public final double scaleDistance(float sourceDistance) {
        ViewState state = this.view.viewState;
        return sourceDistance / (state.worldSize * state.scale);
    }

    /**
     * Converts GeoPoint to screen coordinates, wrapping longitude if true
     * coordinate is outside the view's bounds.
     */
    public final Point toScreenPoint(GeoPoint source) {
        final float x = longitudeToX(source.longitude);
        final float y = latitudeToY(source.latitude);

        // Shares the scratch array with toGeoPoint, so this is not reentrant and is meant for one
        // thread only.
        float[] out = scratch;
        geoToScreenWrapped(x, y, out);
        return new Point((int) out[0], (int) out[1]);
    }

    /**
     * Converts screen coordinates to Geographic point
     *
     * @param screenX x pixel in screen coordinates
     * @param screenY y pixel in screen coordinates
     */
    public final GeoPoint toGeoPoint(final float screenX, final float screenY) {
        float[] out = scratch;
        screenToGeo(screenX, screenY, out);
        final double latitude = yToLatitude(out[1]);
        final double longitude = xToLongitude(out[0]);
        return new GeoPoint(latitude, longitude);
    }

    /**
     * Insets are removed so the quad covers only the unobscured area; "top" corners use the larger
     * screen y.
     */
    public final GeoQuad getBoundingQuad() {
        GeoPoint topLeft =
                toGeoPoint(view.insetLeft, view.viewState.viewHeight - view.insetBottom);
        GeoPoint topRight =
                toGeoPoint(view.viewState.viewWidth - view.insetRight, view.viewState.viewHeight - view.insetBottom);
        GeoPoint bottomLeft =
                toGeoPoint(view.insetLeft, view.insetTop);
        GeoPoint bottomRight =
                toGeoPoint(view.viewState.viewWidth - view.insetRight, view.insetTop);

        GeoShape shape = new GeoShape.Builder()
                .include(topLeft).include(bottomLeft)
                .include(topRight).include(bottomRight).build();

        return new GeoQuad(topLeft, topRight, bottomLeft, bottomRight, shape);
    }

    /**
     * Convert geographic coordinates to screen coordinates using view parameters.
     */
    public final void geoToScreen(double tileX, double tileY, float[] out) {
        ViewState state = this.view.viewState;
        updateBounds(tileBounds);
        // We need to handle wrapping here
        double centerX = state.centerX;

        // Bounds were shifted so minX is not negative, so the centre must be shifted by the same
        // whole number of worlds to stay comparable.
        if (!(tileBounds.minX <= centerX && centerX <= tileBounds.maxX)) {
            // Shift the centre by whole turns into the bounds
            int offset = (int) Math.ceil(tileBounds.minX - centerX);
            centerX = centerX + offset;
        }

        float translateX = (float) (tileX - centerX);
        float translateY = (float) (tileY - state.centerY);

        out[0] = translateX * state.worldSize;
        out[1] = translateY * state.worldSize;
        state.rotationMatrix.mapVectors(out);
        out[0] += state.focusX;
        out[1] += state.focusY;
    }

    /**
     * Converts world coordinates to screen coordinates, first shifting x by
     * whole turns so that it lands in or closest to the view's bounds.
     */
    public final void geoToScreenWrapped(double tileX, double tileY, float[] out) {
        updateBounds(tileBounds);
        // Only x outside the bounds is moved. It is first raised by whole worlds to at least minX;
        // if that overshoots maxX, the copy one world left is kept when it sits closer to minX.
        if (tileX < tileBounds.minX || tileX > tileBounds.maxX) {
            double shifted = tileX + (int) Math.ceil(tileBounds.minX - tileX);
            if (shifted > tileBounds.maxX) {
                double overshoot = shifted - tileBounds.maxX;
                double minX = tileBounds.minX;
                tileX = shifted - 1.0;
                // Example: bounds 1.2..1.4 with x 0.5 shifts to 1.5, overshooting by 0.1; 0.5 is
                // 0.7 short of minX, so 1.5 is kept.
                if (!(minX - tileX < overshoot)) {
                    tileX = shifted;
                }
            } else {
                tileX = shifted;
            }
        }
        geoToScreen(tileX, tileY, out);
    }

    /**
     * Converts screen coordinates to world coordinates.
     */
    public final void screenToGeo(float screenX, float screenY, float[] out) {
        ViewState state = this.view.viewState;
        out[0] = screenX - state.focusX;
        out[1] = screenY - state.focusY;
        state.inverseRotationMatrix.mapVectors(out);
        out[0] = (float) (state.centerX + out[0] / state.worldSize);
        out[1] = (float) (state.centerY + out[1] / state.worldSize);

        // wrap point across date line
        if (out[0] > 1) {
            out[0] -= 1;
        } else if (out[0] < 0) {
            out[0] += 1;
        }
    }

    /**
     * Updates bounds strut with bounds of view.
     *
     * @param out - bounds structure to update
     */
    public final void updateBounds(Bounds out) {
        ViewState state = this.view.viewState;
        out.minY = state.centerY - state.halfSpanY;
        out.maxY = state.centerY + state.halfSpanY;

        out.minX = state.centerX - state.halfSpanX;
        out.maxX = state.centerX + state.halfSpanX;

        // Offset by whole number to ensure minX is greater than 0
        if (out.minX < 0) {
            int offset = (int) Math.ceil(-out.minX);
            out.minX += offset;
            out.maxX += offset;
        }
    }

    public final void toScreen(double tileX, double tileY, float[] out) {
        geoToScreen(tileX, tileY, out);
    }

    public final double toMapDistance(float screenDistance) {
        return scaleDistance(screenDistance);
    }

    public final void toMap(float screenX, float screenY, float[] out) {
        screenToGeo(screenX, screenY, out);
    }

    public final float getRotation() {
        ViewState state = this.view.viewState;
        float rotation = state.rotation;
        // Maps a negative rotation into 0..360; a value below -360 stays negative.
        if (rotation < 0) {
            rotation += 360.0;
        }
        return rotation;
    }

    private final MapView view;
}
