package com.facebook.tiles;

/**
 * Encapsulates marker attributes generating a {@link Marker} when given to a
 * {@link com.facebook.maps.tiles.MapView}.
 * <p>
 * Chaining methods of MarkerOptions together (with '.') allows you to set all
 * marker options at once without assigning the MarkerOptions to a variable.
 * <p>
 *
 */
public final class MarkerOptions {
  private static final GeoPoint ORIGIN = new GeoPoint(0, 0);

  public GeoPoint position = ORIGIN;
  public String title;
  public String snippet;
  public Icon icon = Icons.defaultIcon();
  float alpha = 1;
  boolean rotatesWithMap;
  float rotation;
  boolean clickable;
  boolean visible = true;
  float zIndex;
  boolean flipped = false;
  /**
   * Pivot defaults to top center of the icon; anchor defaults to bottom center.
   */
  final float[] pivot = new float[] { 0.5f, 0.0f };
  final float[] anchor = new float[] { 0.5f, 1.0f };
  

  /**
   * Sets the y-coordinate for this marker's anchor fraction relative to the icon.
   * <p>
   * The default anchorY is 1 (bottom of icon) so the icon is drawn above the
   * position it is anchored to.
   * <p>
   * @param anchorY the new anchor fraction (0.5 is the center of the icon).
   * @return the MarkerOptions object.
   */
  public MarkerOptions setAnchorY(float anchorY) {
    // Also resets the horizontal anchor to the center.
    this.anchor[0] = 0.5f;
    this.anchor[1] = anchorY;
    return this;
  }
}
