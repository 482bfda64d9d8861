/*
 * Each getCache call returns a new MemoryCache; caches are never shared between calls.
 */
package com.NorviLin.g;

/** Makes the memory caches for decoded images: each gets an eighth of the heap. */
public final class CacheFactory {
    private static volatile CacheFactory instance;

    public static CacheFactory getInstance() {
        if (instance == null) {
            synchronized (CacheFactory.class) {
                if (instance == null) {
                    instance = new CacheFactory();
                }
            }
        }
        return instance;
    }

    public <K, V> MemoryCache<K, V> getCache() {
        // Example: a 256 MiB heap gives 33554432 bytes. The cap at Integer.MAX_VALUE keeps the int
        // cast from overflowing on very large heaps.
        return new MemoryCache<>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
    }
}
