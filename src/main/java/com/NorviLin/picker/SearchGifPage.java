/*
 * Page showing GIF search results for one fixed query, which also serves as its title and page
 * tag.
 */
package com.NorviLin.picker;

import android.app.Activity;
import android.view.LayoutInflater;

import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.gif_search.GifSearchClient;
import com.NorviLin.gif_search.GifSearchProvider;
import com.NorviLin.gif_search.GifSearchResults;
import com.NorviLin.gif_search.GifSelectionListener;
import com.lanvedor.fieldstats.FieldStatsLogger;

public final class SearchGifPage extends GifSearchPage {
    private GifSearchProvider searchSource;
    private String query;

    public SearchGifPage(Activity activity, GifSearchClient gifManager, FieldStatsLogger fieldStats, LayoutInflater inflater, AppConfig networkState, StringResources localeHelper, GifSearchProvider searchSource, GifSelectionListener helper, String query) {
        super(activity, gifManager, fieldStats, inflater, networkState, localeHelper, helper);
        this.searchSource = searchSource;
        this.query = query;
    }

    @Override
    public final String getPageTag() {
        // PickerAdapter keys its maps by this tag, so the query must differ from other pages'
        // tags, including the fixed starred and trending ones.
        return this.query;
    }

    @Override
    public final String getTitle() {
        return this.query;
    }

    @Override
    public final GifSearchResults createQuery() {
        // Every refresh and retry runs the same query again through searchSource.
        return this.searchSource.search(this.query, true);
    }
}
