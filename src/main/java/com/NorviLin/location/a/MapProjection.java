package com.NorviLin.location.a;

import android.graphics.Point;

import com.NorviLin.location.MapProvider;
import com.facebook.maps.tiles.s;
import com.facebook.maps.tiles.Projection;
import com.google.android.gms.maps.model.LatLng;

public final class MapProjection {
    private s fbProjection;
    private Projection googleProjection;

    public MapProjection(s projection) {
        this.fbProjection = projection;
        // The projection is called once on a fixed point and the result is discarded.
        projection.a(new com.facebook.a.a.b.e(0.0, 0.0));
    }

    public MapProjection(Projection projection) {
        this.googleProjection = projection;
        projection.toScreenLocation(new LatLng(0.0, 0.0));
    }

    public final Point toPoint(LatLng latLng) {
        // The Google projection is used whenever one is set. Otherwise the Facebook projection is
        // required to be non-null.
        if (this.googleProjection != null) {
            return this.googleProjection.toScreenLocation(latLng);
        }
        return this.fbProjection.a(MapProvider.toFacebookLatLng(latLng));
    }

    public final LatLng toLatLng(Point point) {
        if (this.googleProjection != null) {
            return this.googleProjection.fromScreenLocation(point);
        }
        com.facebook.a.a.b.e geoPoint = this.fbProjection.a(point.x, point.y);
        return new LatLng(geoPoint.a, geoPoint.b);
    }
}
