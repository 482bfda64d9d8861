/*
 * An LruCache that passes the old value of each removed entry (evicted, replaced or explicitly
 * removed) to a weakly held listener, so the cache never keeps that listener alive.
 */
package com.NorviLin.gif_search;

import java.lang.ref.WeakReference;

public final class GifLruCache<K, V> extends android.support.v4.util.LruCache<K, V> {
  WeakReference<EvictionListener> evictionListener;

  public GifLruCache(int maxSize) {
    super(maxSize);
  }

  @Override
  protected final void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
    super.entryRemoved(evicted, key, oldValue, newValue);
    if (this.evictionListener != null) {
      // The cast requires a CacheEvictionHandler; a cleared reference skips notification.
      CacheEvictionHandler listener = (CacheEvictionHandler) this.evictionListener.get();
      if (listener != null) {
        listener.onEvicted(oldValue);
      }
    }
  }
}
