package com.facebook.tiles;

/** Stand-in for the vendor maps SDK's GeoShape (not rebuilt): the lat/lng box around the included points. */
public final class GeoShape {
    public final double minLatitude;
    public final double maxLatitude;
    public final double minLongitude;
    public final double maxLongitude;

    GeoShape(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
        this.minLatitude = minLatitude;
        this.maxLatitude = maxLatitude;
        this.minLongitude = minLongitude;
        this.maxLongitude = maxLongitude;
    }

    public static final class Builder {
        private double minLat = Double.POSITIVE_INFINITY;
        private double maxLat = Double.NEGATIVE_INFINITY;
        private double minLng = Double.POSITIVE_INFINITY;
        private double maxLng = Double.NEGATIVE_INFINITY;

        public Builder include(GeoPoint point) {
            minLat = Math.min(minLat, point.latitude);
            maxLat = Math.max(maxLat, point.latitude);
            minLng = Math.min(minLng, point.longitude);
            maxLng = Math.max(maxLng, point.longitude);
            return this;
        }

        public GeoShape build() {
            return new GeoShape(minLat, maxLat, minLng, maxLng);
        }
    }
}
