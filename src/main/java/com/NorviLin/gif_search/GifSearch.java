/*
 * Builds a two-column RecyclerView bound to a GifSearchAdapter and logs a search event. It then
 * seeds the adapter with the provider's current results. The adapter is attached before any data
 * is given. getView returns the grid for the caller to place.
 */
package com.NorviLin.gif_search;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.NorviLin.R;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.lanvedor.fieldstats.FieldStatsLogger;

/**
 * A grid of the provider's trending GIFs; a tap hands the GIF to the listener.
 */
public final class GifSearch {
    /**
     * Adds nothing to GifSelectionListener; it only names the type callers pass here.
     */
    public interface Listener extends GifSelectionListener {
    }

    final RecyclerView view;
    final GifSearchAdapter adapter;

    public GifSearch(Activity activity, Listener listener) {
        view = new RecyclerView(activity);
        view.setLayoutManager(new GridLayoutManager(activity, 2));
        // The cell height comes from the gif_search_cell_height dimension, in pixels.
        adapter = new GifSearchAdapter(LayoutInflater.from(activity), GifSearchClient.getInstance(), FieldStatsLogger.getInstance(), AppConfig.getInstance(),
                StringResources.getInstance(), listener, activity.getResources().getDimensionPixelSize(R.dimen.gif_search_cell_height));
        view.setAdapter(adapter);
        GifSearchStats.logSearchEvent(FieldStatsLogger.getInstance(), GifSearchProvider.getInstance());
        adapter.setDataSet(GifSearchProvider.getInstance().getSearchResults());
    }

    public View getView() {
        return view;
    }
}
