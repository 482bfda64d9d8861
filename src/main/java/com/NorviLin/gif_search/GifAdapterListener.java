/*
 * setMoreAvailable only forwards to onStateChanged, so implementers write onStateChanged and
 * callers may use either name.
 */
package com.NorviLin.gif_search;

/**
 * Told when a GIF list settles: true when it loaded (or can load more), false when it could not.
 * setMoreAvailable is the search adapter's name for it.
 */
public interface GifAdapterListener {
    void onStateChanged(boolean state);

    default void setMoreAvailable(boolean available) {
        onStateChanged(available);
    }
}
