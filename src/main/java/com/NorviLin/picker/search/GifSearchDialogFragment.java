/*
 * Shows a GIF search dialog: a two-column grid of results under a search bar, with progress,
 * no-results and retry views. Typing is debounced through DelayedGifSearch. That search and the
 * retry button both ask the GifSearchProvider for results and hand them to the adapter. The
 * adapter built by createGifAdapter then hides the progress view and picks a status view from the
 * result count. gifProvider is set in onCreateView and cleared in dismissSearch; both the delayed
 * search and the retry button check it first, so neither searches after dismissal. Picked GIFs are
 * passed to the shared PickerSearchState.
 */
package com.NorviLin.picker.search;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.NorviLin.R;
import com.NorviLin.WaEditText;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.gif_search.GifItem;
import com.NorviLin.gif_search.GifSearchAdapter;
import com.NorviLin.gif_search.GifSearchClient;
import com.NorviLin.gif_search.GifSearchProvider;
import com.NorviLin.gif_search.GifSearchResults;
import com.NorviLin.gif_search.GifSearchStats;
import com.NorviLin.gif_search.GifSelectionListener;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.util.KeyboardHelper;
import com.lanvedor.util.ViewClickListener;

public class GifSearchDialogFragment extends PickerSearchDialogFragment implements GifSelectionListener {
    /**
     * Non-null only from onCreateView until dismissSearch; the delayed search and the retry button
     * do nothing while it is null.
     */
    GifSearchProvider gifProvider;

    RecyclerView resultsView;
    public GifSearchAdapter gifAdapter;

    public WaEditText searchBar;
    public View noResultsView;
    public View retryPanel;
    public View progressContainer;
    private LayoutInflater inflater;
    /**
     * Holds the text of the last search sent to the provider, where the empty string selects the
     * provider's default results. DelayedGifSearch compares new text against it to skip repeat
     * searches.
     */
    public String lastQuery;

    private final GifSearchClient gifRepository;
    private final KeyboardHelper keyboardUtils;
    private final FieldStatsLogger fieldStats;
    private final AppConfig appDependencies;
    private final StringResources stringResolver;

    /**
     * Gathers the shared instances that the adapter, the hint text and the stats logging use.
     */
    public GifSearchDialogFragment() {
        gifRepository = GifSearchClient.getInstance();
        keyboardUtils = KeyboardHelper.getInstance();
        fieldStats = FieldStatsLogger.getInstance();
        appDependencies = AppConfig.getInstance();
        stringResolver = StringResources.getInstance();
    }

    /**
     * Hides the keyboard, logs the load event for the current provider and closes the dialog.
     * Because gifProvider is cleared, a second call before the next onCreateView skips the log,
     * and pending searches stop.
     */
    @Override
    public final void dismissSearch() {
        keyboardUtils.hideKeyboard(searchBar);
        if (gifProvider != null) {
            GifSearchStats.logLoadEvent(fieldStats, gifProvider);
        }
        gifProvider = null;
        dismiss();
    }

    /**
     * Creates a new adapter for the search results that also updates the status views.
     */
    GifSearchAdapter createGifAdapter() {
        return new GifSearchAdapter(inflater, gifRepository, fieldStats, appDependencies, stringResolver, this,
                requireContext().getResources().getDimensionPixelSize(R.dimen.gif_trend_preview_size)) {
            @Override
            public final void onDataUpdated(GifSearchResults results) {
                super.onDataUpdated(results);

                GifSearchDialogFragment.this.progressContainer
                        .setVisibility(View.GONE);
                // When there are no results, the retry panel shows if the results are exhausted
                // and the no-results view shows otherwise; any result hides both.
                GifSearchDialogFragment.this.noResultsView.setVisibility(
                        results.getCount() == 0
                                && !results.exhausted ? View.VISIBLE
                                        : View.GONE);
                GifSearchDialogFragment.this.retryPanel.setVisibility(
                        results.getCount() == 0
                                && results.exhausted ? View.VISIBLE
                                        : View.GONE);
            }
        };
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Set before the views below, since the search hint, the first results and the search
        // stats all read it.
        gifProvider = GifSearchProvider.getInstance();

        this.inflater = inflater;
        View view = inflater.inflate(R.layout.gif_search_dialog, container,
                false);
        noResultsView = view.findViewById(R.id.no_results);
        retryPanel = view.findViewById(R.id.retry_panel);
        resultsView = (RecyclerView) view.findViewById(R.id.search_result);

        // The same pixel value pads every result on its top and on its right.
        final int topOffset = requireContext().getResources()
                .getDimensionPixelSize(R.dimen.selected_contacts_top_offset);
        // used to add extra space between results
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, topOffset, topOffset, 0);
            }
        };

        // The span lookup makes the adapter's loading item take the full span count (both cells of
        // a row), while each GIF takes one cell.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // use the layout manager to determine the span for the loading view
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // set the loading view to span the whole length
                return GifSearchDialogFragment.this.gifAdapter.isLoadingItem(position) ?
                       layoutManager.getSpanCount() : 1;
            }
        });
        resultsView.setLayoutManager(layoutManager);
        resultsView.setHasFixedSize(true);
        resultsView.addItemDecoration(itemDecoration);

        View retryButton = view.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new ViewClickListener() {

            @Override
            public void onViewClick(View view) {
                // Repeats the last search, using the same split between empty and non-empty text
                // as DelayedGifSearch.
                if (GifSearchDialogFragment.this.gifProvider != null) {
                    GifSearchDialogFragment.this.noResultsView.setVisibility(View.GONE);
                    GifSearchDialogFragment.this.retryPanel.setVisibility(View.GONE);
                    GifSearchDialogFragment.this.progressContainer
                            .setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(GifSearchDialogFragment.this.lastQuery)) {
                        GifSearchDialogFragment.this.gifAdapter.setDataSet(null);
                        GifSearchDialogFragment.this.gifAdapter = GifSearchDialogFragment.this.createGifAdapter();
                        GifSearchDialogFragment.this.resultsView.setAdapter(GifSearchDialogFragment.this.gifAdapter);
                        GifSearchDialogFragment.this.gifAdapter.setDataSet(GifSearchDialogFragment.this.gifProvider.getSearchResults());
                    } else {
                        GifSearchDialogFragment.this.gifAdapter.setDataSet(GifSearchDialogFragment.this.gifProvider.search(GifSearchDialogFragment.this.lastQuery, false));
                    }
                    GifSearchDialogFragment.this.lastQuery = GifSearchDialogFragment.this.lastQuery.toString();
                }
            }
        });

        progressContainer = view.findViewById(R.id.progress_container);

        searchBar = (WaEditText) view.findViewById(R.id.search_bar);
        searchBar.setHint(stringResolver.getString(R.string.gif_search_hint,
                new Object[]{gifProvider.getProviderName()}));

        resultsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy != 0) {
                    GifSearchDialogFragment.this.searchBar.b();
                }
            }
        });

        final View clearButton = view.findViewById(R.id.clear_search_btn);
        clearButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // Clearing the text goes through the text watcher, which schedules a run that
                // loads the default results.
                GifSearchDialogFragment.this.searchBar.setText("");
            }
        });

        // Delay a bit and perform the search.
        TextWatcher watcher = new TextWatcher() {
            Runnable pendingSearch;

            @Override
            public void onTextChanged(CharSequence query, int start, int before,
                    int count) {
                // Debounces typing: each edit cancels the search still waiting and posts a new one
                // 500 ms later. Only text left unchanged for half a second is searched, so typing
                // "cat" quickly yields one search for "cat".
                if (pendingSearch != null) {
                    GifSearchDialogFragment.this.searchBar.removeCallbacks(pendingSearch);
                }
                pendingSearch = new DelayedGifSearch(GifSearchDialogFragment.this, query);
                GifSearchDialogFragment.this.searchBar.postDelayed(pendingSearch, 500);
                // The clear button keeps its place in the layout but is invisible while the text
                // is empty.
                clearButton.setVisibility(TextUtils.isEmpty(query) ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        searchBar.addTextChangedListener(watcher);

        view.findViewById(R.id.back).setOnClickListener(
                new ViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        GifSearchDialogFragment.this.dismissSearch();
                        GifSearchDialogFragment.this.dismiss();
                    }
                });

        // Hides all three status views, then shows progress until the adapter reports the first
        // results.
        progressContainer.setVisibility(View.GONE);
        noResultsView.setVisibility(View.GONE);
        retryPanel.setVisibility(View.GONE);

        progressContainer.setVisibility(View.VISIBLE);
        gifAdapter = createGifAdapter();

        resultsView.setAdapter(gifAdapter);
        gifAdapter.setDataSet(gifProvider.getSearchResults());
        // lastQuery is set to the empty string before the bar is cleared. If clearing fires the
        // watcher, the delayed empty search matches it and does not reload the results requested
        // just above.
        lastQuery = "";
        searchBar.setText("");
        searchBar.requestFocus();
        searchBar.b(false);

        // Logs one search event each time the view is created.
        GifSearchStats.logSearchEvent(fieldStats, gifProvider);
        return view;
    }

    @Override
    public final void onGifSelected(GifItem gif) {
        // Hides the keyboard and passes the GIF on to the shared state, if one is linked.
        keyboardUtils.hideKeyboard(searchBar);
        if (searchState != null) {
            searchState.onGifSelected(gif);
        }
    }

    @Override
    public final void onDestroyView() {
        // Releases the adapter's data and every view reference; onCreateView builds them again.
        super.onDestroyView();
        if (gifAdapter != null) {
            gifAdapter.setDataSet(null);
            gifAdapter = null;
        }
        resultsView = null;
        inflater = null;
        noResultsView = null;
        retryPanel = null;
        progressContainer = null;
        searchBar = null;
    }
}
