/*
 * Base class for a GIF picker page. createView inflates a two-column grid with spinner, empty-text
 * and retry views, attaches the adapter and calls refresh. destroyView drops the view references
 * again. Subclasses supply the adapter, the load done in refresh, and which rows span the full
 * width. The adapter outlives the views, but the view fields are usable only between createView
 * and destroyView.
 */
package com.NorviLin.picker;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.gif_search.GifSelectionListener;
import com.lanvedor.util.ViewClickListener;

public abstract class GifPickerPage implements PickerPage {
    /**
     * retryPanel, retryButton, noResultsView, progressContainer and recyclerView are set in
     * createView and nulled in destroyView, so any late callback must check them for null.
     */
    protected View retryPanel;
    protected View retryButton;
    protected LayoutInflater inflater;
    protected Activity activity;
    protected TextView noResultsView;
    protected View progressContainer;
    /**
     * Built on the first getAdapter call and kept after destroyView, so a page that the pager
     * recreates reuses the same adapter.
     */
    protected RecyclerView.Adapter adapter;
    protected RecyclerView recyclerView;
    protected StringResources localeHelper;
    protected GifSelectionListener searchHelper;

    public abstract String getTitle();

    @Override
    public abstract void refresh();

    /**
     * A row for which this returns true takes the whole grid width instead of one of the two
     * columns.
     */
    public abstract boolean isFullSpan(int position);

    protected abstract RecyclerView.Adapter createAdapter();

    public GifPickerPage(Activity activity, LayoutInflater inflater, StringResources resources, GifSelectionListener helper) {
        this.activity = activity;
        this.inflater = inflater;
        this.localeHelper = resources;
        this.searchHelper = helper;
    }

    @Override
    public View createView(ViewGroup parent, int position) {
        View pageView = this.inflater.inflate(R.layout.gif_picker_page, parent, false);
        this.recyclerView = (RecyclerView) pageView.findViewById(R.id.gif_grid);
        this.progressContainer = pageView.findViewById(R.id.progress_container);
        this.noResultsView = (TextView) pageView.findViewById(R.id.no_results);
        this.retryPanel = pageView.findViewById(R.id.retry_panel);
        this.retryButton = pageView.findViewById(R.id.retry_button);

        // The empty message comes from getEmptyTextRes, so a subclass can change it by overriding
        // that one method.
        this.noResultsView.setText(this.localeHelper.getString(getEmptyTextRes()));

        final int spacing = this.activity.getResources().getDimensionPixelSize(R.dimen.selected_contacts_top_offset);

        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State uVar) {
                // Each cell gets spacing only on its right and bottom, so adjacent cells are
                // separated by exactly one spacing.
                rect.set(0, 0, spacing, spacing);
            }
        });

        final GridLayoutManager layoutManager = new GridLayoutManager(this.activity, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                // A full-span row returns getSpanCount(), which is 2 here; for example, a loading
                // row fills the line while an ordinary item takes 1 column. Before the adapter
                // exists, every row counts as one column.
                if (GifPickerPage.this.adapter != null) {
                    return GifPickerPage.this.isFullSpan(position) ? layoutManager.getSpanCount() : 1;
                } else {
                    return 1;
                }
            }
        });

        this.recyclerView.setLayoutManager(layoutManager);
        // The spinner shows until the adapter reports its first state, and the no-results text
        // stays hidden until then.
        this.progressContainer.setVisibility(View.VISIBLE);
        this.noResultsView.setVisibility(View.GONE);

        this.retryButton.setOnClickListener(new ViewClickListener() {
            @Override
            public final void onClicked(View view) {
                // A retry click simply reruns the subclass's load.
                GifPickerPage.this.refresh();
            }
        });

        // getAdapter creates the adapter on first use, and the following refresh starts a load, so
        // each new view triggers a fresh load.
        this.recyclerView.setAdapter(getAdapter());
        refresh();
        return pageView;
    }

    @Override
    public void destroyView(ViewGroup container, int position, View view) {
        // Only view references are cleared; the adapter stays. The null checks in the adapter
        // listeners therefore skip updates for a page whose view is gone.
        this.recyclerView = null;
        this.progressContainer = null;
        this.noResultsView = null;
        this.retryButton = null;
        this.retryPanel = null;
    }

    @Override
    public final void addScrollListener(RecyclerView.OnScrollListener listener) {
        // This works only while the view exists, because recyclerView is null before createView
        // and after destroyView.
        this.recyclerView.addOnScrollListener(listener);
    }

    @Override
    public final void removeScrollListener(RecyclerView.OnScrollListener listener) {
        this.recyclerView.removeOnScrollListener(listener);
    }

    /**
     * Subclasses override this to give their own empty-list message.
     */
    protected int getEmptyTextRes() {
        return R.string.gif_search_no_results;
    }

    public final RecyclerView.Adapter getAdapter() {
        if (this.adapter == null) {
            this.adapter = createAdapter();
        }
        return this.adapter;
    }
}
