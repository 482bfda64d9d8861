/*
 * Runs a deferred search. It first clears the watcher's pendingSearch, then does nothing when the
 * text equals the container's current query or the container is not visible. Otherwise it calls
 * GifSearchContainer.runSearch.
 */
package com.NorviLin.gif_search;

import android.view.View;

final class GifSearchTextRunnable implements Runnable {
  private final GifSearchQueryWatcher callback;
  private final CharSequence text;

  GifSearchTextRunnable(GifSearchQueryWatcher callback, CharSequence text) {
    this.callback = callback;
    this.text = text;
  }

  @Override
  public final void run() {
    final GifSearchQueryWatcher callback = this.callback;
    CharSequence text = this.text;
    callback.pendingSearch = null;

    if (text.toString().equals(callback.container.query) || callback.container.getVisibility() != View.VISIBLE) {
      return;
    }
    GifSearchContainer.runSearch(callback.container, text);
  }
}
