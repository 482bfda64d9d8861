package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's LatLngBounds under its shrunk names: a = southwest, b = northeast corner,
 * a(LatLng) = contains. Bounds that cross the antimeridian are not handled.
 */
public final class LatLngBounds {
    public final LatLng a;
    public final LatLng b;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.a = southwest;
        this.b = northeast;
    }

    public boolean a(LatLng point) {
        return point.latitude >= a.latitude && point.latitude <= b.latitude
                && point.longitude >= a.longitude && point.longitude <= b.longitude;
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        /**
         * With no include calls this builds a box from infinite corners that contains nothing;
         * Google's builder throws IllegalStateException instead.
         */
        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
