package com.facebook.tiles;

/**
 * Provides tiles to a {@link TileLayer} for rendering.
 */
public interface TileSource {
  /**
   * Shared sentinel for a missing tile; compare by identity and do not reset or modify it.
   */
  static final Tile EMPTY_TILE = Tile.obtain(-1, -1);

  /**
   * Fetches the tile at the specified coordinates and zoom level.
   *
   * @param col  The x coordinate of the tile.
   * @param row  The y coordinate of the tile.
   * @param zoom The zoom level of the tile.
   * @return the tile or EMPTY_TILE if the tile is missing.
   */
  public abstract Tile getTile(int col, int row, int zoom);
}
