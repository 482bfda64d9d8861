/*
 * Converts between geographic coordinates and screen pixels through a Google Maps projection or a
 * Facebook tiles projection, whichever the constructor received. toPoint and toLatLng use the
 * Google one when it is set.
 */
package com.NorviLin.location.a;

import android.graphics.Point;

import com.NorviLin.location.MapProvider;
import com.facebook.maps.tiles.Projection;
import com.facebook.tiles.GeoPoint;
import com.google.android.gms.maps.model.LatLng;

public final class MapProjection {
    private Projection fbProjection;
    private com.google.android.gms.maps.Projection googleProjection;

    public MapProjection(Projection projection) {
        this.fbProjection = projection;
        // The discarded conversion dereferences the argument, so a null projection throws here
        // instead of on first use.
        projection.toScreenPoint(new GeoPoint(0.0, 0.0));
    }

    public MapProjection(com.google.android.gms.maps.Projection projection) {
        this.googleProjection = projection;
        projection.toScreenLocation(new LatLng(0.0, 0.0));
    }

    public final Point toPoint(LatLng latLng) {
        if (this.googleProjection != null) {
            return this.googleProjection.toScreenLocation(latLng);
        }
        // The Facebook path needs its own coordinate type, so the LatLng is converted first.
        return this.fbProjection.toScreenPoint(MapProvider.toFacebookLatLng(latLng));
    }

    public final LatLng toLatLng(Point point) {
        if (this.googleProjection != null) {
            return this.googleProjection.fromScreenLocation(point);
        }
        GeoPoint geoPoint = this.fbProjection.toGeoPoint(point.x, point.y);
        return new LatLng(geoPoint.latitude, geoPoint.longitude);
    }
}
