/*
 * Page showing trending GIFs, with a localized title and a fixed page tag. On each refresh it
 * fetches results from trendingSource.
 */
package com.NorviLin.picker;

import android.app.Activity;
import android.view.LayoutInflater;

import com.NorviLin.R;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.gif_search.GifSearchClient;
import com.NorviLin.gif_search.GifSearchProvider;
import com.NorviLin.gif_search.GifSearchResults;
import com.NorviLin.gif_search.GifSelectionListener;
import com.lanvedor.fieldstats.FieldStatsLogger;

public final class TrendingGifPage extends GifSearchPage {
    private final GifSearchProvider trendingSource;

    public TrendingGifPage(Activity activity, GifSearchClient gifManager, FieldStatsLogger fieldStats, LayoutInflater inflater,
                           AppConfig networkState, StringResources localeHelper, GifSearchProvider trendingSource, GifSelectionListener helper) {
        super(activity, gifManager, fieldStats, inflater, networkState, localeHelper, helper);
        this.trendingSource = trendingSource;
    }

    @Override
    public final String getTitle() {
        return this.localeHelper.getString(R.string.gif_trending_title);
    }

    @Override
    public final String getPageTag() {
        // PickerAdapter keys its maps by tag, so this fixed tag must stay distinct from the other
        // pages' tags.
        return "gif_trending_page";
    }

    @Override
    public final GifSearchResults createQuery() {
        // Asked again on every refresh and on every retry click.
        return this.trendingSource.getSearchResults();
    }
}
