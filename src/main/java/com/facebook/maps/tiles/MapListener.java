/*
 * Declares an empty interface with no methods to implement.
 */
package com.facebook.maps.tiles;

public interface MapListener {
}
