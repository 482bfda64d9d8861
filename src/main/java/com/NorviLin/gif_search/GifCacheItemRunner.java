/*
 * Background task that passes one cached item's file to CacheFileUtils.delete when run;
 * CacheEvictionHandler queues it on the cache executor.
 */
package com.NorviLin.gif_search;

import com.lanvedor.util.CacheFileUtils;

final class GifCacheItemRunner implements Runnable {
  private final GifCacheItemSerializable item;

  GifCacheItemRunner(GifCacheItemSerializable item) {
    this.item = item;
  }

  @Override
  public final void run() {
    CacheFileUtils.delete(this.item.getFile());
  }
}
