/*
 * Base for picker pages. Subclasses supply an id, a title and empty text, and push lists through
 * showStickers, while this class owns the grid, the empty view and a lazily made adapter. The host
 * calls createView and destroyView to attach and release the views, and setSize to fit the
 * columns. Lists shown while no view exists are kept in the adapter and appear when createView
 * next runs.
 */
package com.lanvedor.stickers.picker.pages;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.picker.PickerPage;
import com.lanvedor.stickers.Sticker;
import com.lanvedor.stickers.StickerAdapter;
import com.lanvedor.stickers.StickerLoader;
import com.lanvedor.stickers.StickerSelectionListener;
import com.lanvedor.stickers.StickerSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the sticker picker: a grid of stickers, or its empty text when there are none. The
 * adapter outlives the page's views, which exist only between createView and destroyView.
 */
public abstract class StickerPage implements PickerPage {
    /**
     * Used by every page that passes no loader, so those pages share one StickerLoader.
     */
    private static final StickerLoader SHARED_LOADER = new StickerLoader();

    protected final Context context;
    protected final LayoutInflater inflater;
    protected final StringResources strings;
    private final StickerSettings settings;
    private final StickerSelectionListener listener;
    private final StickerLoader loader;
    private final int itemSize;
    private StickerAdapter adapter;
    private RecyclerView grid;
    private TextView emptyView;
    /**
     * Stays zero until setSize is called, which gives a single column, since getColumnCount never
     * returns less than one.
     */
    private int width;
    boolean active;

    protected StickerPage(Context context, LayoutInflater inflater, StringResources strings, StickerLoader loader, StickerSettings settings, StickerSelectionListener listener, int itemSize) {
        this.context = context;
        this.inflater = inflater;
        this.strings = strings;
        this.loader = loader != null ? loader : SHARED_LOADER;
        this.settings = settings;
        this.listener = listener;
        this.itemSize = itemSize;
    }

    public abstract String getPageId();

    public abstract String getTitle();

    /** Shown instead of the grid when the page has no stickers. */
    protected abstract String getEmptyText();

    @Override
    public String getPageTag() {
        return getPageId();
    }

    public final StickerAdapter getStickerAdapter() {
        // Made on first use, so subclass constructors may call this before any view exists. The
        // same adapter is reattached to each new grid.
        if (adapter == null) {
            adapter = new StickerAdapter(new ArrayList<Sticker>(), context, loader, strings, listener);
        }
        return adapter;
    }

    protected final void showStickers(List<Sticker> stickers) {
        getStickerAdapter().setStickers(stickers);
        // The adapter is notified after setStickers so that a live grid redraws.
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    protected final void updateEmptyView() {
        // Without a view there is nothing to toggle; createView calls this again once the grid
        // exists.
        if (grid != null) {
            boolean empty = getStickerAdapter().getItemCount() == 0;
            // The text is fetched each time, so subclasses whose empty text depends on state show
            // the current wording.
            emptyView.setText(getEmptyText());
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            grid.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        // With no grid, the width is only stored for the next createView.
        if (grid != null) {
            ((GridLayoutManager) grid.getLayoutManager()).setSpanCount(settings.getColumnCount(width, itemSize));
        }
    }

    @Override
    public View createView(ViewGroup parent, int pagePosition) {
        View view = inflater.inflate(R.layout.sticker_picker_page, parent, false);
        grid = (RecyclerView) view.findViewById(R.id.sticker_grid);
        emptyView = (TextView) view.findViewById(R.id.no_results);
        // Columns come from the last width set, e.g. a width of 1080 and an item size of 240 give
        // 4.
        grid.setLayoutManager(new GridLayoutManager(context, settings.getColumnCount(width, itemSize)));
        grid.setAdapter(getStickerAdapter());
        updateEmptyView();
        return view;
    }

    @Override
    public void destroyView(ViewGroup parent, int pagePosition, View view) {
        // Dropping the view references makes updateEmptyView and setSize skip view work until the
        // next createView. The adapter and its stickers are kept.
        grid = null;
        emptyView = null;
    }

    @Override
    public final void addScrollListener(RecyclerView.OnScrollListener scrollListener) {
        // Needs a live grid, that is, a call between createView and destroyView; otherwise grid is
        // null and this throws.
        grid.addOnScrollListener(scrollListener);
    }

    @Override
    public final void removeScrollListener(RecyclerView.OnScrollListener scrollListener) {
        grid.removeOnScrollListener(scrollListener);
    }

    /** The stickers' ids, to tell whether a list changed. */
    static List<String> ids(List<Sticker> stickers) {
        // Ids keep the list order and may include nulls, so comparing two results with equals
        // detects changes in either content or order.
        List<String> ids = new ArrayList<>();
        for (Sticker sticker : stickers) {
            ids.add(sticker.id);
        }
        return ids;
    }
}
