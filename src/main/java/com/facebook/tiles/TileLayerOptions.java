package com.facebook.tiles;

/**
 * Encapsulates tile overlay attributes generating a {@link TileLayer} when given to a
 * {@link com.facebook.maps.tiles.MapView}.
 *
 */
public final class TileLayerOptions {
  public TileSource source;
  boolean enabled = true;
  /**
   * Passed to TileOverlay as trackTime.
   */
  public boolean cacheEnabled;
}
