/*
 * Two factories build immutable camera moves: newLatLng stores NaN as the zoom and newLatLngZoom
 * stores the given one. NaN is unequal to everything, itself included, so checking for it needs
 * Float.isNaN rather than ==.
 */
package com.NorviLin.maps;

import com.facebook.tiles.GeoPoint;

/** A camera move: a target point and a zoom level (NaN keeps the current zoom). */
public final class CameraUpdates {
    public final GeoPoint target;
    public final float zoom;

    private CameraUpdates(GeoPoint target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraUpdates newLatLng(GeoPoint target) {
        return new CameraUpdates(target, Float.NaN);
    }

    public static CameraUpdates newLatLngZoom(GeoPoint target, float zoom) {
        return new CameraUpdates(target, zoom);
    }
}
