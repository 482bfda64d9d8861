package com.NorviLin.gif_search;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The query entry's watcher: each change replaces the pending search with one half a second later.
 */
final class GifSearchQueryWatcher implements TextWatcher {
    final GifSearchContainer val$c;
    Runnable pendingSearch;

    GifSearchQueryWatcher(GifSearchContainer container) {
        this.val$c = container;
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
            val$c.removeCallbacks(pendingSearch);
        }
        pendingSearch = new GifSearchTextRunnable(this, s.toString());
        val$c.postDelayed(pendingSearch, 500);
    }
}
