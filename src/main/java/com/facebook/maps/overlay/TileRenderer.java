/*
 * Draws one map tile on a canvas, fading it in over the parent and child tiles while its bitmap is
 * missing or still fading. The fade alpha is the milliseconds since lastAccess, capped at 255. The
 * parent and children are painted underneath at full opacity, and the tile itself is drawn last
 * with the fade alpha.
 */
package com.facebook.maps.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import com.facebook.tiles.Tile;

public class TileRenderer {
  public int status = 0;

  int column;

  int row;

  /**
   * Zoom level of this tile. Children are used only at level + 1, and the parent's crop depends on
   * how far its zoom lies below this.
   */
  int level;

  public Tile tile = null;
  public Tile parentTile = null;
  /**
   * Slots are indexed (i << 1) + j, where i picks the left or right half and j picks the top or
   * bottom half, so slot 1 is the lower-left quarter.
   */
  public Tile[] childTiles = new Tile[4];

  protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

  private final Rect srcRect = new Rect();
  private final RectF dstRect = new RectF();

  public void draw(Canvas canvas, float x, float y) {
    Bitmap bitmap = (tile != null) ? tile.getBitmap() : null;
    if (bitmap == Tile.blank) return;

    Bitmap parentBitmap = null;

    boolean requestFading = (bitmap != null);

    int alpha = 255;
    if (requestFading && tile.lastAccess != -1) {
      alpha = (int) (SystemClock.uptimeMillis() - tile.lastAccess);

      if (alpha >= 255) {
        alpha = 255;
        // Resetting to -1 ends the fade, so later draws skip the fallback layers.
        tile.lastAccess = -1;
      }
    }

    // Runs while fading and also when the tile has no bitmap yet.
    if (alpha != 255 || !requestFading) {
      paint.setAlpha(255);

      int childCount = 0;
      if (childTiles != null) {
        for (int i = 0; i < 4; i++) {
          if (childTiles[i] != null &&
              childTiles[i].zoom == level + 1 &&
              childTiles[i].getBitmap() != null) {
            // Blank children count here but are skipped when drawn, so they still stop the parent
            // from being drawn.
            childCount++;
          }
        }
      }

      if (parentTile != null) {
        parentBitmap = parentTile.getBitmap();
      }

      // draw scaled up parent if not enough children are available
      if (childCount != 4 && parentBitmap != null && parentBitmap != Tile.blank) {
        // parent tile zoom level may differ from this tile's level
        int extraZoom = level - parentTile.zoom;
        // Example: a 256-pixel parent two levels up gives pw = 64, and column 5 gives pc = 5 & 3 =
        // 1, so the crop starts at x = 64.
        int pw = parentTile.height >> extraZoom;
        int pc = column & ((1 << extraZoom) - 1);
        int pr = row    & ((1 << extraZoom) - 1);
        int px = pw * pc;
        int py = pw * pr;

        srcRect.set(px, py, px + pw, py + pw);
        dstRect.set(x, y, x + parentTile.width, y + parentTile.height);
        canvas.drawBitmap(parentBitmap, srcRect, dstRect, paint);
      }

      // draw children
      if (childCount > 0) {
        for (int i = 0; i < 2; i++) {
          for (int j = 0; j < 2; j++) {
            int tmpIndex = (i << 1) + j;
            Tile tmp = childTiles[tmpIndex];

            if (tmp == null) continue;
            if (tmp.zoom != level + 1) continue;

            Bitmap tmpBitmap = tmp.getBitmap();
            if (tmpBitmap == null || tmpBitmap == Tile.blank) continue;

            // A 256-pixel child fills a 128-pixel quarter, offset by i across and j down.
            int pw = tmp.height >> 1;
            float px = x + i * pw;
            float py = y + j * pw;

            srcRect.set(0, 0, tmp.width, tmp.height);
            dstRect.set(px, py, px + pw, py + pw);
            canvas.drawBitmap(tmpBitmap, srcRect, dstRect, paint);
          }
        }
      }
    }

    // draw tile
    if (requestFading) {
      paint.setAlpha(alpha);

      canvas.drawBitmap(bitmap, x, y, paint);
    }
  }

  @Override
  public String toString() {
    return new StringBuilder()
        .append(getClass().getSimpleName())
        .append("{tile=").append(tile == null ? "{x}" : tile)
        .append(", mParentTile=").append(parentTile == null ? "{x}" : parentTile)
        .append(", status=").append(status)
        .append("}")
        .toString();
  }
}
