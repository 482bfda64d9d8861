package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for the Google Maps SDK's projection; no Google map renderer is rebuilt, so nothing supplies one. */
public abstract class Projection {
    public abstract Point toScreenLocation(LatLng latLng);

    public abstract LatLng fromScreenLocation(Point point);
}
