package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps SDK's LatLng (no Google map renderer here): a plain point in degrees. */
public final class LatLng {
    public final double latitude;
    public final double longitude;
    /** The shrunk SDK's names of latitude and longitude. */
    public final double a;
    public final double b;

    /**
     * Keeps both values as given; Google's LatLng clamps latitude to ±90 and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.a = latitude;
        this.b = longitude;
    }
}
