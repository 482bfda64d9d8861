/*
 * Fetches tile images by URL and decodes them into Tiles, reusing 128 KB read buffers through a
 * shared pool. getTile checks the coordinates, asks the subclass for a URL, reads the response
 * with fetchTile and readStream, decodes it and returns the buffer to the pool. A null URL yields
 * EMPTY_TILE, while a failed fetch yields null. Bytes fetched are totalled per source until
 * resetStats.
 */
package com.facebook.tiles;

import com.facebook.maps.overlay.BitmapPool;
import com.facebook.maps.tiles.overlay.stats.Profiler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An implementation of {@link TileSource} for map tiles whose images are located by a {@link URL}.
 */
public abstract class UrlTileSource implements TileSource {
  protected int minZoom;
  protected int maxZoom;
  protected final AtomicLong bytesFetched = new AtomicLong(0);
  
  public static final class PooledBuffer {
    public byte[] data;
    public int length;
    public String tag = null;
    
    public PooledBuffer(byte[] buf, int len) {
      this.data = buf;
      this.length = len;
    }
  }
  
  private static final BitmapPool<PooledBuffer> bufferPool = new BitmapPool<PooledBuffer>(32);

  /**
   * Reads to end of stream into a pooled buffer, doubling the array whenever it fills, e.g. a 300
   * KB response grows 128 KB to 256 KB to 512 KB.
   */
  protected static PooledBuffer readStream(
                                    InputStream inputStream,
                                    boolean cancelable) throws IOException {
    PooledBuffer buffer = bufferPool.pop();
    if (buffer == null) {
      buffer = new PooledBuffer(new byte[128 * 1024], 0);
    }
    byte[] buf = buffer.data;
    int pos = 0;
    try {
      while (true) {
        int numRead = inputStream.read(buf, pos, buf.length - pos);
        if (numRead == -1) {
          break;
        }
        pos += numRead;
        if (pos >= buf.length) {
          byte[] newBuf = new byte[buf.length << 1];
          System.arraycopy(buf, 0, newBuf, 0, buf.length);
          buf = newBuf;
        }
      }
    } catch (IOException e) {
      // When cancelable, data read before the error is kept.
      if (!cancelable || pos == 0) {
        // With no data read, or on any error when not cancelable, the buffer goes back to the
        // pool; the latter rethrows, the former counts a read error and returns null. A cancelable
        // read that got bytes keeps them as a partial result.
        bufferPool.add(buffer);
        if (!cancelable) {
          throw e;
        }
        
        Profiler.readErrors.increment();
        return null;
      }
    }
    
    // A grown array gets a fresh wrapper and the original 128 KB buffer is pooled, since
    // recycleBuffer only takes buffers of that size.
    if (buffer.data != buf) {
      bufferPool.add(buffer);
      return new PooledBuffer(buf, pos);
    } else {
      buffer.length = pos;
      return buffer;
    }
  }

  /**
   * Returns null for a null URL or when opening or reading fails; the stream is closed in every
   * case.
   */
  protected final PooledBuffer fetchTile(URL url) {
    if (url == null) {
      return null;
    }
    
    long t = Profiler.now();
    InputStream s = null;
    PooledBuffer ret;
    try {
      s = HttpFetcher.instance.openStream(url);
      ret = readStream(s, true);
    } catch (IOException e) {
      Profiler.fetchErrors.increment();
      return null;
    } finally {
      if (s != null) {
        try {
          s.close();
        } catch (IOException e) {
        }
      }
    }
    if (ret != null) {
      bytesFetched.getAndAdd(ret.length);
      Profiler.fetchedBytes.add(ret.length);
      Profiler.fetchTime.add(Profiler.now() - t);
    }
    return ret;
  }

  public UrlTileSource(int minZoom, int maxZoom) {
    this.minZoom = minZoom;
    this.maxZoom = maxZoom;
  }
  
  public void resetStats() {
    bytesFetched.set(0);
  }

  public abstract URL getTileUrl(int col, int row, int zoom);

  @Override
  public Tile getTile(int x, int y, int zoom) {
    checkTileCoords(x, y, zoom);
    final URL url = getTileUrl(x, y, zoom);
    if (url == null) {
      return EMPTY_TILE;
    }

    final PooledBuffer pooledBuffer = fetchTile(url);
    if (pooledBuffer == null) {
      return null;
    }
    
    Tile tile = Tile.decode(pooledBuffer.data, pooledBuffer.length);
    recycleBuffer(pooledBuffer);
    return tile;
  }

  public static void recycleBuffer(final PooledBuffer pooledBuffer) {
    // Only standard 128 KB buffers return to the pool; grown arrays are dropped.
    if (pooledBuffer.data.length == 128 * 1024) {
      pooledBuffer.tag = null;
      bufferPool.add(pooledBuffer);
    }
  }

  protected static void checkTileCoords(int x, int y, int zoom) {
    if (x < 0) {
      throw new IllegalArgumentException("x cannot deceed 0");
    }

    if (y < 0) {
      throw new IllegalArgumentException("y cannot deceed 0");
    }

    // Shift binds looser than subtraction, so this is (1 << (zoom - 1)) << 1, e.g. 8 at zoom 3;
    // index 8 itself still passes the checks below.
    final int maxTileIndex = (1 << zoom - 1) << 1;
    if (x > maxTileIndex) {
      throw new IllegalArgumentException("x cannot exceed " + maxTileIndex
          + " for zoom level " + zoom);
    }
    
    if (y > maxTileIndex) {
      throw new IllegalArgumentException("y cannot exceed " + maxTileIndex
          + " for zoom level " + zoom);
    }
  }
}
