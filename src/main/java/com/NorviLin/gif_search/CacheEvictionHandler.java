/*
 * Turns each removed cache value into a background task queued on the owning GifCache's executor,
 * so onEvicted returns without waiting.
 */
package com.NorviLin.gif_search;

public final class CacheEvictionHandler implements EvictionListener {
  private final GifCache cache;

  CacheEvictionHandler(GifCache cache) {
    this.cache = cache;
  }

  public final void onEvicted(Object value) {
    GifCache cache = this.cache;
    // The cast throws ClassCastException if the cache ever hands over another value type.
    GifCacheItemSerializable toEvict = (GifCacheItemSerializable) value;
    if (toEvict != null) {
      cache.getExecutor().execute(new GifCacheItemRunner(toEvict));
    }
  }
}
