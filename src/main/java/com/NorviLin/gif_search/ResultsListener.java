/*
 * Single callback that receives the GifSearchResults that grew.
 */
package com.NorviLin.gif_search;

/**
 * Told when a result set gets more items.
 */
public interface ResultsListener {
    void onDataUpdated(GifSearchResults results);
}
