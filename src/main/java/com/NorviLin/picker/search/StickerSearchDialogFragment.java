/*
 * Shows a sticker search dialog: a grid of the picker's stickers under a search bar, narrowed by
 * the emojis that an emoji search returns for the typed text. Debounced DelayedStickerSearch runs
 * start that search. Its results arrive in onResultsChanged and become selectedEmojis, and
 * applyFilter copies the matching stickers from allStickers into filteredStickers for the adapter.
 * A global layout listener derives the column count and row gap from the measured results list,
 * and the item decoration spreads the leftover pixels between cells. The shared PickerSearchState
 * must be set before the view is first created, since the sticker list and loader come from it.
 */
package com.NorviLin.picker.search;

import android.content.Context;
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
import android.view.ViewTreeObserver;

import com.NorviLin.R;
import com.NorviLin.ViewInflater;
import com.NorviLin.WaEditText;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.emoji.EmojiSequence;
import com.NorviLin.emoji.search.EmojiSearchManager;
import com.NorviLin.query.ResultSet;
import com.lanvedor.stickers.Sticker;
import com.lanvedor.stickers.StickerAdapter;
import com.lanvedor.stickers.StickerEmojiInfo;
import com.lanvedor.stickers.StickerSearchCallback;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.ViewClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class StickerSearchDialogFragment extends PickerSearchDialogFragment implements
        StickerSearchCallback, ResultSet.ResultSetListener<EmojiSequence> {
    /**
     * Built once in the first onCreateView and kept when the view is recreated. While it is null,
     * setStickers only stores the list and applyFilter skips the adapter update.
     */
    public StickerAdapter stickerAdapter;

    private GridLayoutManager layoutManager;
    public RecyclerView resultsView;

    public WaEditText searchBar;
    public View noResultsView;

    /**
     * Holds the last text handed to the emoji search, or the empty string after a reset;
     * DelayedStickerSearch skips runs whose text equals it.
     */
    public String query;
    /**
     * Null means no emoji filter, and every sticker shows. A set, even an empty one, keeps only
     * the stickers tagged with one of its emojis.
     */
    public HashSet<EmojiSequence> selectedEmojis;

    /**
     * Pixel size of one grid cell, read from resources in onCreateView; every column and row
     * calculation divides by it.
     */
    public int itemSize;
    /**
     * Last measured size of the results list; the layout listener recalculates only when it
     * changes.
     */
    public int width;
    public int height;
    /**
     * Gap the item decoration adds above the first row and below every row.
     */
    public int verticalSpacing;
    /**
     * Cells per row, computed as width divided by itemSize; 0 means not yet measured, and the
     * decoration then adds no offsets.
     */
    public int columns;

    private final StringResources stringResolver = StringResources.getInstance();
    /**
     * Holds the list given to setStickers itself, or a new empty list when that list is null.
     */
    private List<Sticker> allStickers = new ArrayList(); // Cannot be null
    public final EmojiSearchManager emojiSearch = EmojiSearchManager.getInstance();
    /**
     * The subset of allStickers that is shown; filterByEmojis rebuilds it, and it is null until
     * the first filter runs.
     */
    private List<Sticker> filteredStickers;

    /**
     * Reference to the OnGlobalLayoutListener so we can remove it on destroy.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs after every layout pass, so each branch compares with the stored size and
            // recomputes only on a change.
            int newResultsHeight = StickerSearchDialogFragment.this.resultsView.getHeight();
            if (newResultsHeight != StickerSearchDialogFragment.this.height) {
                StickerSearchDialogFragment.this.height = newResultsHeight;

                // How much of a vertical space are we willing to shave off for
                // rounding columns.
                int reservedSpaceSlack = StickerSearchDialogFragment.this.itemSize / 4;
                // Placeholder for minimum space we require for interstitial spaces
                // (paddings, margins, etc).
                int reservedSpace = StickerSearchDialogFragment.this.itemSize * 3 / 4;

                // Look at how much of the vertical space remains after packing
                // the rows as tightly as possible.
                int unusedSpace = StickerSearchDialogFragment.this.height % StickerSearchDialogFragment.this.itemSize;
                // Example with itemSize 100 and height 510: the leftover 10 is below the slack of
                // 25, so reservedSpace stays 75, distributionSpace is 435, rows is 4 and the gap
                // is 35 / 5 = 7. With height 530, the leftover 30 lies within 25 to 75 and becomes
                // the reserve, so the gap is 0.
                if (unusedSpace >= reservedSpaceSlack && unusedSpace <= reservedSpace) {
                    reservedSpace = unusedSpace;
                }

                // The available space on which we distribute the gaps.
                int distributionSpace = StickerSearchDialogFragment.this.height - reservedSpace;

                // Prevent negative spaces.
                distributionSpace = Math.max(0, distributionSpace);
                // rows + 1 gaps share what is left after whole rows, which keeps the divisor at
                // least 1 even when no row fits.
                int rows = distributionSpace / StickerSearchDialogFragment.this.itemSize;

                // Rows are separated by this vertical space.
                StickerSearchDialogFragment.this.verticalSpacing = (distributionSpace % StickerSearchDialogFragment.this.itemSize) / (rows + 1);
            }

            // A width change resets the column count and redraws every item, because the
            // decoration's offsets depend on width.
            int newResultsWidth = StickerSearchDialogFragment.this.resultsView.getWidth();
            if (StickerSearchDialogFragment.this.width != newResultsWidth) {
                StickerSearchDialogFragment.this.width = newResultsWidth;

                // Set number of columns.
                StickerSearchDialogFragment.setColumnCount(StickerSearchDialogFragment.this, StickerSearchDialogFragment.this.width / StickerSearchDialogFragment.this.itemSize);
                if (StickerSearchDialogFragment.this.stickerAdapter != null) {
                    StickerSearchDialogFragment.this.stickerAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private final RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (StickerSearchDialogFragment.this.columns == 0) {
                return; // We haven't been measured yet.
            }

            int position = parent.getChildAdapterPosition(view);
            int pos_in_row = position % StickerSearchDialogFragment.this.columns;

            // Example with width 1080, itemSize 100 and 10 columns: spaceLeft is 80 / 11 = 7. The
            // first cell gets left 7 and right 0, the second left 7 and right 1, and the last left
            // 1 and right 7, so both outer edges and every gap between neighbours come to about 7
            // pixels.
            int spaceLeft = (StickerSearchDialogFragment.this.width - StickerSearchDialogFragment.this.itemSize * StickerSearchDialogFragment.this.columns) / (StickerSearchDialogFragment.this.columns + 1);
            outRect.left = spaceLeft - spaceLeft * pos_in_row / StickerSearchDialogFragment.this.columns;
            outRect.right = spaceLeft * (pos_in_row + 1) / StickerSearchDialogFragment.this.columns;

            // Only the first row gets a top gap, while every row gets a bottom one, so rows end up
            // one gap apart.
            if (position < StickerSearchDialogFragment.this.columns) {
                outRect.top = StickerSearchDialogFragment.this.verticalSpacing;
            }

            outRect.bottom = StickerSearchDialogFragment.this.verticalSpacing;
        }
    };

    @Override
    public final void dismissSearch() {
        dismiss();
    }

    /**
     * Refilters, pushes the result to the adapter when it exists, then shows the no-results view
     * if nothing matches. It always touches noResultsView, so the view must already exist.
     */
    public static void applyFilter(StickerSearchDialogFragment sticker) {
        sticker.filterByEmojis();
        if (sticker.stickerAdapter != null) {
            sticker.stickerAdapter.setStickers(sticker.filteredStickers);
            sticker.stickerAdapter.notifyDataSetChanged();
        }

        if (sticker.filteredStickers == null || sticker.filteredStickers.size() <= 0) {
            sticker.noResultsView.setVisibility(View.VISIBLE);
        } else {
            sticker.noResultsView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds filteredStickers as a new list. With a filter set, a sticker is kept if any of its
     * emojis is in selectedEmojis, and stickers without emoji info are left out.
     */
    private void filterByEmojis() {
        if (selectedEmojis == null) {
            filteredStickers = new ArrayList(allStickers);
            return;
        }

        List<Sticker> stickers = new ArrayList();

        for (Sticker sticker : allStickers) {
            StickerEmojiInfo emoji = sticker.emojiInfo;

            if (emoji != null) {
                if (emoji.emojis != null) {
                    for (EmojiSequence emojis : emoji.emojis) {
                        if (selectedEmojis.contains(emojis)) {
                            stickers.add(sticker);
                            // The break keeps a sticker with several matching emojis from being
                            // added twice.
                            break;
                        }
                    }
                }
            }
        }

        filteredStickers = stickers;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Context context = Preconditions.checkNotNull(getContext());
        View view = ViewInflater.inflate(stringResolver,
                inflater, R.layout.sticker_search_dialog,
                container, false);
        // The listener is added to the root view's observer here and removed in onDestroyView().
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Read before any column calculation below, since each of them divides by it.
        itemSize = context.getResources().getDimensionPixelSize(R.dimen.sticker_picker_item);

        noResultsView = view.findViewById(R.id.no_results);
        resultsView = (RecyclerView) view.findViewById(R.id.search_result);

        // Set column count based on width
        if (container != null) {
            // The container's width gives a first column count before the layout listener measures
            // the list; getWidth is 0 if the container has not been laid out.
            width = container.getWidth();
            setColumnCount(this, width / itemSize);
        }

        // initialize the GridLayoutManager with the column count
        layoutManager = new GridLayoutManager(context,
                columns > 0 ? columns : 1);
        // The grid starts with one column while columns is still 0; setColumnCount changes the
        // span once a real width arrives.
        resultsView.setLayoutManager(layoutManager);
        resultsView.addItemDecoration(itemDecoration);

        searchBar = (WaEditText) view.findViewById(R.id.search_bar);

        resultsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy != 0) {
                    StickerSearchDialogFragment.this.searchBar.b();
                }
            }
        });

        final View clearButton = view.findViewById(R.id.clear_search_btn);
        clearButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                StickerSearchDialogFragment.this.searchBar.setText("");
            }
        });

        // Delay a bit and perform the search.
        TextWatcher watcher = new TextWatcher() {
            Runnable pendingSearch;

            @Override
            public void onTextChanged(CharSequence query, int start,
                    int before, int count) {
                // Uses the same 500 ms debounce as the GIF dialog: each edit replaces the pending
                // DelayedStickerSearch, so only text that has settled is searched.
                if (pendingSearch != null) {
                    StickerSearchDialogFragment.this.searchBar.removeCallbacks(pendingSearch);
                }
                pendingSearch = new DelayedStickerSearch(StickerSearchDialogFragment.this, query);

                StickerSearchDialogFragment.this.searchBar.postDelayed(pendingSearch, 500);
                clearButton.setVisibility(TextUtils.isEmpty(query) ? View.INVISIBLE
                        : View.VISIBLE);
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
                        StickerSearchDialogFragment.this.dismiss();
                    }
                });

        // The adapter is built once per fragment and given to every newly created results list.
        // searchState must be set through setSearchState before the first view is created. The
        // loader is null when the state has no searcher.
        if (stickerAdapter == null) {
            Preconditions.checkNotNull(searchState);
            // Runs before the adapter exists, so setStickers only stores the shared list, and the
            // adapter is then built on allStickers itself.
            setStickers(searchState.stickers);
            PickerSearchState state = searchState;
            stickerAdapter = new StickerAdapter(allStickers, getContext(), state.searcher == null ? null : state.searcher.stickerLoader, stringResolver, this);
        }
        // A recreated view reuses the adapter kept from the first creation.
        resultsView.setAdapter(stickerAdapter);

        noResultsView.setVisibility(View.GONE);
        // If clearing fires the watcher, the first view's delayed run finds query still null, sets
        // it to the empty string and shows all stickers.
        searchBar.setText("");
        searchBar.requestFocus();
        searchBar.b(false);

        return view;
    }

    @Override
    public final void onResultsChanged(ResultSet<EmojiSequence> tokens) {
        // Each new set of emoji search results replaces the whole filter. An empty result leaves
        // an empty set, which filters out every sticker.
        selectedEmojis = new HashSet(tokens.size());
        for (int i = 0; i < tokens.size(); i++) {
            selectedEmojis.add(tokens.get(i));
        }
        StickerSearchDialogFragment.applyFilter(this);
    }

    @Override
    public final void onStickerSelected(Sticker sticker) {
        // Drops the selection when the dialog is no longer linked to a shared state.
        if (searchState != null) {
            searchState.onStickerSelected(sticker);
        }
    }

    /**
     * Keeps the given list itself rather than a copy, and turns null into an empty list. Once the
     * adapter exists, the current filter is applied again to the new list.
     */
    public final void setStickers(List<Sticker> stickers) {
        List<Sticker> empty;
        if (stickers != null) {
            empty = stickers;
        } else {
            empty = new ArrayList<Sticker>();
        }
        allStickers = empty;
        StickerSearchDialogFragment sticker = this;
        if (sticker.stickerAdapter != null) {
            sticker.filterByEmojis();
            sticker.stickerAdapter.setStickers(sticker.filteredStickers);
            sticker.stickerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onDestroyView() {
        // Removes the layout listener before the view goes away, so it no longer reads
        // resultsView.
        resultsView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        super.onDestroyView();
    }

    /**
     * Acts only when the count differs. Before a layout manager exists, it just records the count,
     * which onCreateView then uses as the first span.
     */
    public static void setColumnCount(StickerSearchDialogFragment sticker, int count) {
        if (sticker.columns != count) {
            sticker.columns = count;
            if (sticker.layoutManager != null) {
                sticker.layoutManager.setSpanCount(sticker.columns);
                if (sticker.stickerAdapter != null) {
                    sticker.stickerAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
