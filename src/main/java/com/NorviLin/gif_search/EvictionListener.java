/*
 * GifCache's LRU store holds one of these weakly to hear of removed entries.
 */
package com.NorviLin.gif_search;

/**
 * Told of each value that leaves a cache.
 */
public interface EvictionListener {
    void onEvicted(Object value);
}
