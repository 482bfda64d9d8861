/*
 * GIF page whose data comes from a search. refresh asks the subclass's createQuery for a result
 * set and hands it to a GifSearchAdapter. The adapter later reports through its listener, which
 * switches the page between spinner, grid, no-results text and retry panel.
 */
package com.NorviLin.picker;

import android.view.View;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.NorviLin.R;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.gif_search.GifAdapterListener;
import com.NorviLin.gif_search.GifSearchAdapter;
import com.NorviLin.gif_search.GifSearchClient;
import com.NorviLin.gif_search.GifSearchResults;
import com.NorviLin.gif_search.GifSelectionListener;
import com.lanvedor.fieldstats.FieldStatsLogger;

public abstract class GifSearchPage extends GifPickerPage {
    private GifSearchClient gifManager;
    private FieldStatsLogger fieldStats;
    private AppConfig networkState;

    /**
     * Called on every refresh, including retry clicks and each newly created view.
     */
    public abstract GifSearchResults createQuery();

    public GifSearchPage(Activity activity, GifSearchClient gifManager, FieldStatsLogger fieldStats, LayoutInflater inflater, AppConfig networkState, StringResources localeHelper, GifSelectionListener helper) {
        super(activity, inflater, localeHelper, helper);
        this.gifManager = gifManager;
        this.fieldStats = fieldStats;
        this.networkState = networkState;
    }

    @Override
    public final void refresh() {
        ((GifSearchAdapter) getAdapter()).setDataSet(createQuery());
    }

    @Override
    public final boolean isFullSpan(int position) {
        // Only the adapter's loading row spans both columns.
        return ((GifSearchAdapter) getAdapter()).isLoadingItem(position);
    }

    @Override
    protected final RecyclerView.Adapter createAdapter() {
        GifSearchAdapter gifSearchAdapter = new GifSearchAdapter(this.activity.getLayoutInflater(), this.gifManager, this.fieldStats, this.networkState, this.localeHelper, this.searchHelper, this.activity.getResources().getDimensionPixelSize(R.dimen.gif_trend_preview_size));
        gifSearchAdapter.listener = new GifAdapterListener() {
            @Override
            public final void onStateChanged(boolean state) {
                // The update is skipped once destroyView has nulled the views. An empty list with
                // state true shows the no-results text, and with state false shows the retry
                // panel. Here 0 is VISIBLE and 8 is GONE: zero items with false gives the retry
                // panel shown and the text hidden.
                if (GifSearchPage.this.progressContainer != null && GifSearchPage.this.noResultsView != null && GifSearchPage.this.retryPanel != null) {
                    GifSearchPage.this.progressContainer.setVisibility(View.GONE);
                    GifSearchPage.this.noResultsView.setVisibility(GifSearchPage.this.adapter.getItemCount() == 0 && state ? 0 : 8);
                    GifSearchPage.this.retryPanel.setVisibility(GifSearchPage.this.adapter.getItemCount() == 0 && !state ? 0 : 8);
                }
            }
        };
        return gifSearchAdapter;
    }
}
