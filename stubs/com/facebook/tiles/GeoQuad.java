package com.facebook.tiles;

/** Stand-in for the vendor maps SDK's GeoQuad (not rebuilt): the four corners of the visible area. */
public final class GeoQuad {
    public final GeoPoint topLeft;
    public final GeoPoint topRight;
    public final GeoPoint bottomLeft;
    public final GeoPoint bottomRight;
    public final GeoShape shape;

    public GeoQuad(GeoPoint topLeft, GeoPoint topRight, GeoPoint bottomLeft, GeoPoint bottomRight, GeoShape shape) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        this.shape = shape;
    }
}
