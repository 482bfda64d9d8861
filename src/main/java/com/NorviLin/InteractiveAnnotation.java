/*
 * Value holder built once per tappable area; polygon must hold an even count of floats, which the
 * hit test reads as consecutive x, y pairs.
 */
package com.NorviLin;

/** A tappable place on a status image: its outline (x, y pairs in image pixels) and the location it names. */
public final class InteractiveAnnotation {
    public final float[] polygon;
    public final double latitude;
    public final double longitude;
    public final String name;

    public InteractiveAnnotation(float[] polygon, double latitude, double longitude, String name) {
        this.polygon = polygon;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
    }
}
