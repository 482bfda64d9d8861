package com.facebook.tiles;

/** Stand-in for the vendor maps SDK's GeoPoint (not rebuilt): a point in degrees. */
public final class GeoPoint {
    public final double latitude;
    public final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
