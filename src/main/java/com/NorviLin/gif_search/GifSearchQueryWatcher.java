/*
 * Debounces text edits; only afterTextChanged acts.
 */
package com.NorviLin.gif_search;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The query entry's watcher: each change replaces the pending search with one half a second later.
 */
final class GifSearchQueryWatcher implements TextWatcher {
    final GifSearchContainer container;
    /**
     * The one search still waiting to run, kept so that the next edit can cancel it.
     */
    Runnable pendingSearch;

    GifSearchQueryWatcher(GifSearchContainer container) {
        this.container = container;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (pendingSearch != null) {
            // Removing the old runnable means a burst of keystrokes yields one search, 500 ms
            // after the last key. E.g. typing c, a, t quickly runs only "cat".
            container.removeCallbacks(pendingSearch);
        }
        // The text is copied as a String now, so later edits to the Editable don't change what
        // this search uses.
        pendingSearch = new GifSearchTextRunnable(this, s.toString());
        container.postDelayed(pendingSearch, 500);
    }
}
