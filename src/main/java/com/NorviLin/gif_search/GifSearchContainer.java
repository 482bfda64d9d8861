/*
 * Stacks a single-line EditText over a two-column results grid that takes the remaining height. A
 * GifSearchQueryWatcher debounces edits and then leads to runSearch. runSearch records the query,
 * logs a load event and replaces the adapter's data with the provider's results. The touch
 * listener and the watcher both receive this container, and keyboardController and query are
 * package-visible.
 */
package com.NorviLin.gif_search;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.NorviLin.R;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.util.KeyboardHelper;

/**
 * The GIF search screen: a query entry over the results grid. Typing searches half a second after
 * the last keystroke; touching the results hides the keyboard.
 */
public final class GifSearchContainer extends LinearLayout {
    /**
     * Wraps the entry so its keyboard can be hidden from outside this class.
     */
    final KeyboardController keyboardController;
    private final GifSearchAdapter adapter;
    /**
     * The last query passed to runSearch; null until the first search.
     */
    String query;

    public GifSearchContainer(Context context, GifSelectionListener listener) {
        super(context);
        setOrientation(VERTICAL);
        EditText entry = new EditText(context);
        entry.setHint(R.string.gif_search_hint);
        entry.setSingleLine();
        addView(entry, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        keyboardController = new KeyboardController(entry);
        RecyclerView results = new RecyclerView(context);
        results.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new GifSearchAdapter(LayoutInflater.from(context), GifSearchClient.getInstance(), FieldStatsLogger.getInstance(), AppConfig.getInstance(),
                StringResources.getInstance(), listener, getResources().getDimensionPixelSize(R.dimen.gif_search_cell_height));
        results.setAdapter(adapter);
        results.setOnTouchListener(new GifSearchTouchListener(this));
        // Height 0 with weight 1 lets the grid fill whatever space the entry leaves.
        addView(results, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // The watcher is attached after the adapter is set, so any search it schedules finds the
        // adapter ready.
        entry.addTextChangedListener(new GifSearchQueryWatcher(this));
    }

    /** Runs query: the grid shows the provider's results for it. */
    static void runSearch(GifSearchContainer container, CharSequence query) {
        // An empty entry is still searched. With ProviderB, an empty query goes to search rather
        // than trending, since only null means trending.
        container.query = query.toString();
        GifSearchProvider provider = GifSearchProvider.getInstance();
        GifSearchStats.logLoadEvent(FieldStatsLogger.getInstance(), provider);
        // Each search replaces the adapter's data set with the results object returned for this
        // query.
        container.adapter.setDataSet(provider.search(query, false));
    }

    static final class KeyboardController {
        private final View view;

        KeyboardController(View view) {
            this.view = view;
        }

        /**
         * Hides the soft keyboard attached to the entry.
         */
        void hide() {
            KeyboardHelper.getInstance().hideKeyboard(view);
        }
    }
}
