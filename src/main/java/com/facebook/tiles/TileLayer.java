/*
 * Tile overlay that hands every tile request to the TileSource from its options, copying the
 * enabled flag and using cacheEnabled as trackTime at construction.
 */
package com.facebook.tiles;

import com.facebook.maps.tiles.MapView;
import com.facebook.maps.tiles.TileOverlay;
import com.facebook.maps.overlay.QuadTree;

/**
 * Represents a tile layer on the map.
 *
 */
public class TileLayer extends TileOverlay {
  private final TileSource source;

  public TileLayer(MapView mapView, TileLayerOptions options, QuadTree tree) {
    super(mapView, tree);
    this.enabled = options.enabled;
    this.trackTime = options.cacheEnabled;
    this.source = options.source;
  }
  
  @Override
  public Tile getTile(int col, int row, int zoom) {
    return source.getTile(col, row, zoom);
  }
}
