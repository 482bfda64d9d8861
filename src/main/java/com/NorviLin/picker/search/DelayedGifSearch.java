/*
 * Runs one debounced GIF search for the text the user typed; the fragment's text watcher posts it.
 * It compares the text with the fragment's lastQuery and shows the progress view. It then asks the
 * fragment's provider for results: the provider's default result set for empty text, or a search
 * for the text otherwise.
 */
package com.NorviLin.picker.search;

import android.text.TextUtils;
import android.view.View;

final class DelayedGifSearch implements Runnable {
    private final GifSearchDialogFragment fragment;
    private final CharSequence query;

    DelayedGifSearch(GifSearchDialogFragment fragment, CharSequence query) {
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public final void run() {
        String queryString = this.query.toString();
        // If this is the same query now don't search again
        if (!queryString.equals(this.fragment.lastQuery)) {
            // dismissSearch clears gifProvider, so a search still pending when the dialog closes
            // does nothing.
            if (this.fragment.gifProvider != null) {
                this.fragment.noResultsView
                        .setVisibility(View.GONE);
                this.fragment.retryPanel
                        .setVisibility(View.GONE);
                this.fragment.progressContainer
                        .setVisibility(View.VISIBLE);

                // empty text means return the trending search results
                if (TextUtils.isEmpty(this.query)) {
                    // Empty text gets a fresh adapter, and the old one is cut loose from its data
                    // first.
                    this.fragment.gifAdapter.setDataSet(null);
                    this.fragment.gifAdapter = this.fragment.createGifAdapter();
                    this.fragment.resultsView.setAdapter(this.fragment.gifAdapter);
                    this.fragment.gifAdapter.setDataSet(this.fragment.gifProvider.getSearchResults());
                } else {
                    this.fragment.gifAdapter.setDataSet(this.fragment.gifProvider.search(this.query, false));
                }

                // The text is recorded only when a search actually ran.
                this.fragment.lastQuery = this.query.toString();
            }
        }
    }
}
