/*
 * Holds a growing list of GIF results shared with listeners: setResults appends a page and
 * notifies them, and getItem flags when reading nears the end.
 */
package com.NorviLin.gif_search;

import com.lanvedor.util.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class GifSearchResults {
  public boolean exhausted;
  final List<GifItem> items = new ArrayList();
  ArrayList<ResultsListener> listeners = new ArrayList();
  String query;
  private boolean loadRequested;

  protected abstract boolean hasMoreResults(String str);

  public final int getCount() {
    return this.items.size();
  }

  /**
   * Example: with 20 items, 0.75 × 20 = 15, so position 14 sets loadRequested if exhausted or
   * hasMoreResults(query) is true; it stays set until the next setResults.
   */
  public final GifItem getItem(int position) {
    // Once three quarters of the items have been reached, ask for more results.
    if ((((double) (position + 1)) < 0.75d * ((double) getCount()) || this.loadRequested) ? false : this.exhausted || hasMoreResults(this.query)) {
      this.loadRequested = true;
    }
    return this.items.get(position);
  }

  @SuppressWarnings("unchecked")
  public final void setResults(String query, Collection<GifItem> newItems, boolean exhausted) {
    Preconditions.checkMainThread();
    this.exhausted = exhausted;
    if (newItems != null) {
      // Items are appended, never replaced, so earlier positions stay stable; null newItems only
      // updates the flag and query.
      this.items.addAll(newItems);
    }
    this.query = query;
    // Each listener is cast to GifSearchAdapter, so any other ResultsListener type throws
    // ClassCastException.
    for (GifSearchAdapter adapter : (ArrayList<GifSearchAdapter>) (ArrayList) this.listeners) {
      adapter.onDataUpdated(this);
    }
    this.loadRequested = false;
  }
}
