package com.facebook.tiles;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.facebook.maps.overlay.BitmapPool;
import com.facebook.maps.overlay.TaskRunner;
import com.facebook.maps.tiles.overlay.stats.Profiler;

/**
 * Represents a single map tile as well as its relation with other tiles. To speed up loading and processing, tiles are never garbage collected: they are instead placed
 * on a pool for later use. Tiles constitute a quadTree: each tile, 
 * including the root tile has four slots which will point to subtiles when tiles are decomposed recursively.
 *
 */
public final class Tile {
  public int width = -1;
  public int height = -1;
  public long lastAccess = -1;
  public int zoom = -1;
  public int x = -1, y = -1;
  public final Tile[] children = new Tile[4];
  // Tiles in the cache are organized in a linked list. These point to the
  // previous and next tile in the queue. Null if the tile is not in the cache.
  public Tile next = null;
  public Tile prev = null;
  public volatile int status = 0;
  

  /**
   * Bitmap reuse through inBitmap is turned on from API 11; it is switched off for good after a
   * reuse failure.
   */
  private static boolean reuseSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  private static BitmapFactory.Options sharedOptions;
  private BitmapFactory.Options options;
  private Bitmap bitmap;
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private Tile(int width, int height) {
    this.width = width;
    this.height = height;
    if (!reuseSupported) {
      // Without reuse, every tile shares one options object, which is never given an inBitmap.
      if (sharedOptions == null) {
        sharedOptions = new BitmapFactory.Options();
        sharedOptions.inPreferredConfig = Bitmap.Config.RGB_565;
      }
      this.options = sharedOptions;
    } else {
      this.options = new BitmapFactory.Options();
      this.options.inSampleSize = 1;
      this.options.inPreferredConfig = Bitmap.Config.RGB_565;
      this.options.inMutable = true;
    }
  }
  
  private static final BitmapPool<Tile> tilePool = new BitmapPool<Tile>(128);
  private static final BitmapPool<Bitmap> bitmapPool = new BitmapPool<Bitmap>(32);
  private static final BitmapPool<Bitmap> argbPool = new BitmapPool<Bitmap>(20);
  
  public static final Bitmap blank = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
  public static final Tile BLANK = new Tile(1, 1);

  static {
    BLANK.setBitmap(blank);
  }
  
  /**
   * Obtains a new tile from a pool of reusable tiles, allocating a new tile if needed.
   */
  public static Tile obtain(int width, int height) {
    Tile result = tilePool.pop();
    if (result == null) {
      result = new Tile(width, height);
    } else {
      result.width = width;
      result.height = height;
    }
    return result;
  }
  
  public final Tile setCoords(int x, int y, int zoom) {
    this.x = x;
    this.y = y;
    this.zoom = zoom;
    return this;
  }
  
  /**
   * Creates a tile by decoding a byte array.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static Tile decode(byte[] bytes, int len) {
    Tile tile = obtain(-1, -1);
    // Only an options object with no pending inBitmap gets a pooled bitmap to decode into.
    if (reuseSupported && tile.options.inBitmap == null) {
        tile.options.inBitmap = bitmapPool.pop();
    }
    try {
      tile.bitmap = BitmapFactory.decodeByteArray(bytes, 0, len, tile.options);
      if (reuseSupported) {
        // Cleared so the decoded bitmap is not decoded into again by the next decode on this tile.
        tile.options.inBitmap = null;
      }
    } catch (IllegalArgumentException e) {
      Profiler.bitmapReuseFailures.increment();
      // After one failure, reuse stays off for the rest of the process and the pooled bitmaps are
      // dropped.
      reuseSupported = false;
      tile.options.inBitmap.recycle();
      tile.options.inBitmap = null;
      bitmapPool.recycleAll();
      // It shall not happen again.
      tile.bitmap = BitmapFactory.decodeByteArray(bytes, 0, len, tile.options);
    }
    
    // Null from decoding means the bytes are not an image; the tile goes back to the pool.
    if (tile.bitmap == null) {
      // Error loading bitmap.
      tile.reset();
      return null;
    }
    
    tile.width = tile.bitmap.getWidth();
    tile.height = tile.bitmap.getHeight();
    return tile;
  }

  /**
   * Sets the bitmap associated with this tile, first recycling any existing bitmap.
   */
  public final synchronized void setBitmap(Bitmap bitmap) {
    // Setting the same bitmap again must not recycle it.
    if (this.bitmap != bitmap) {
      recycleBitmap();
    }
    this.bitmap = bitmap;
  }

  public final synchronized Bitmap getBitmap() {
    return bitmap;
  }

  /**
   * Recycles this tile for reuse. Tiles cannot be recycled while held by {@link com.facebook.maps.tiles.TileOverlay} in which case {@link #releaseIfUnused} must be used.
   */
  public final void reset() {
    this.width = -1;
    this.height = -1;
    for (int i = 0; i < 4; i ++) {
      this.children[i] = null;
    }
    recycleBitmap();
    this.status = 0;
    this.prev = null;
    this.next = null;
    this.x = -1;
    this.y = -1;
    this.zoom = -1;
    this.lastAccess = -1;
    tilePool.add(this);
  }
  
  /**
   * Releases this tile, recycling it immediately or soon after if it is currently in use by {@link com.facebook.maps.tiles.TileOverlay}.
   */
  public final void releaseIfUnused() {
    status = 0;
    // A tile still linked into the cache list is not reset here; only status is cleared.
    if (prev == null && next == null) {
      reset();
    }
  }
  
  public final TaskRunner.Task releaser = new TaskRunner.Task() {
    @Override
    public final void run() {
      Tile.this.releaseIfUnused();
    }
  };
  public final TaskRunner.Task releaseTask = releaser;

  public final void release() {
    releaseIfUnused();
  }

  public final void copyFrom(Tile other) {
    Bitmap src = other.getBitmap();
    // Each tile holds its own bitmap, so pooling or recycling one never affects the other.
    setBitmap(src == null || src == blank ? src : src.copy(src.getConfig(), true));
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private synchronized void recycleBitmap() {
    if (bitmap != null) {
      // The shared blank bitmap is never pooled or recycled.
      if (bitmap == blank) {
        bitmap = null;
        return;
      }
      // ARGB bitmaps go to their own pool so they never end up as inBitmap for RGB_565 decodes.
      if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
        argbPool.add(bitmap);
      } else if (reuseSupported) {
        bitmapPool.add(bitmap);
      } else {
        bitmap.recycle();
      }
      bitmap = null;
    }
  }

  @Override
  public final synchronized String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getSimpleName());
    sb.append(" {x=").append(x).append(", y=").append(y);
    sb.append(", zoom=").append(zoom);
    sb.append(", status=").append(status).append("}");
    // Trailing o means a bitmap is held, x means none.
    sb.append(bitmap == null ? "x" : "o");
    return sb.toString();
  }
}
