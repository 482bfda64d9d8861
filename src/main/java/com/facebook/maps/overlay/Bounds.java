/*
 * Holds an axis-aligned rectangle in projected map coordinates and tests points against it; the
 * byte constructor builds the unit square from 0 to 1.
 */
package com.facebook.maps.overlay;

/**
 * Represents a rectangular region of the projected map.
 */
public final class Bounds {

    public double minX, minY;
    public double maxX, maxY;

    public Bounds() {
    }

    public Bounds(byte ignored) {
        minX = minY = 0;
        maxX = maxY = 1;
    }

    public final boolean contains(double x, double y) {
        // A rectangle whose minimum lies above its maximum contains nothing. Otherwise the edges
        // are inclusive, so the unit square contains (1, 1).
        if (minX > maxX || minY > maxY) {
            return false;
        }
        return (x >= minX && x <= maxX) && (y >= minY && y <= maxY);
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() +
                "(" + minX + ", " + minY +
                ", " + maxX + ", " + maxY +
                ")";
    }

    public static final double[] scratch = new double[4];
    /**
     * corners is the same array object as scratch, so writing through either one changes both.
     */
    public static final double[] corners = scratch;
}
