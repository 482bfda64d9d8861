/*
 * The constructor builds the SearchView, sets its hint and listener, and adds it to the holder,
 * which must be a ViewGroup or the cast fails. Opening and closing swap visibility between the
 * holder and the toolbar, and whether search is open is read back from the holder's visibility
 * alone. saveState and restoreState carry the open flag and the query across a rebuild.
 */
package com.NorviLin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.NorviLin.core.locale.StringResources;

/**
 * Swaps a screen's toolbar for a search bar (searchHolder, holding a SearchView added here) and back;
 * the query goes to the listener.
 */
public final class SearchToolbarHelper {
    private final View searchHolder;
    private final Toolbar toolbar;
    public final SearchView searchView;

    public SearchToolbarHelper(Activity activity, StringResources strings, View searchHolder, Toolbar toolbar,
            SearchView.OnQueryTextListener listener) {
        this.searchHolder = searchHolder;
        this.toolbar = toolbar;
        this.searchView = new SearchView(activity);
        searchView.setQueryHint(strings.getString(R.string.search_hint));
        searchView.setOnQueryTextListener(listener);
        ((ViewGroup) searchHolder).addView(searchView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public boolean isSearchOpen() {
        return searchHolder.getVisibility() == View.VISIBLE;
    }

    public void openSearch() {
        searchHolder.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
        // Expanding the view and requesting focus lets the user start typing at once.
        searchView.setIconified(false);
        searchView.requestFocus();
    }

    /** clearQuery empties the query, which tells the listener too. */
    public void closeSearch(boolean clearQuery) {
        if (clearQuery) {
            // Passing false keeps the emptying from counting as a submit, while the listener still
            // sees the text change.
            searchView.setQuery("", false);
        }
        searchHolder.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
    }

    public void saveState(Bundle outState) {
        outState.putBoolean("search_open", isSearchOpen());
        outState.putString("search_query", searchView.getQuery().toString());
    }

    public void restoreState(Bundle state) {
        if (state != null && state.getBoolean("search_open")) {
            openSearch();
            // The search is reopened before the query is set, so the text lands in a visible,
            // expanded view; a saved state with search closed restores nothing.
            searchView.setQuery(state.getString("search_query"), false);
        }
    }
}
