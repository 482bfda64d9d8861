/*
 * Holds one shared instance, created when the class is first loaded.
 */
package com.NorviLin;

/** The status thumbnails' cache, one per process; pages receive it when they are built. */
public final class ThumbnailCache {
    public static final ThumbnailCache instance = new ThumbnailCache();
}
