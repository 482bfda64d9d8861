/*
 * Page listing starred GIFs through a StarredGifsAdapter. While its view exists, it listens to
 * message store changes and reloads whenever a changed batch contains a GIF message. The listener
 * is added after the base createView, which already loads once, and is removed in destroyView.
 * Each load passes a StarredPageRef pointing at this page, and the adapter's state callback
 * switches between spinner, grid, empty text and retry panel.
 */
package com.NorviLin.picker;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.MessageStoreListener;
import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.data.StarredGifStore;
import com.NorviLin.gif_search.GifAdapterListener;
import com.NorviLin.gif_search.GifSelectionListener;
import com.NorviLin.gif_search.StarredGifsAdapter;
import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.AppInfo;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class StarredGifPage extends GifPickerPage {
    private final Activity activity2;
    private final AppInfo mediaLoader;
    private final MessageStore starredStore;
    public final StarredGifStore starredGifs;
    private final MessageStoreObservers starObserver;

    // Reloads the page when a GIF message (type 13) changes.
    private final MessageStoreListener starChangeListener = new MessageStoreListener() {
        @Override
        public final void onMessagesLoaded(Collection<Message2> messages, Jid lastReadEntry, Map<Jid, Integer> lastReadEntryIndex, boolean isAppended) {
            Iterator<Message2> it = messages.iterator();
            while (it.hasNext()) {
                // The loop stops at the first GIF, so one batch triggers at most one reload.
                if (it.next().messageType == 13) {
                    StarredGifPage.this.refresh();
                    return;
                }
            }
        }
    };

    public StarredGifPage(Activity activity, AppInfo mediaLoader, LayoutInflater inflater, StringResources localeHelper,
                          MessageStore starredStore, MessageStoreObservers starObserver, StarredGifStore starredGifs, GifSelectionListener helper) {
        super(activity, inflater, localeHelper, helper);
        this.activity2 = activity;
        this.mediaLoader = mediaLoader;
        this.starredStore = starredStore;
        this.starObserver = starObserver;
        this.starredGifs = starredGifs;
    }

    @Override
    public final View createView(ViewGroup parent, int position) {
        View createView = super.createView(parent, position);
        // Registered after super.createView, so the first load comes from the base refresh; the
        // matching destroyView removes it again.
        this.starObserver.addListener(this.starChangeListener);
        return createView;
    }

    @Override
    public final boolean isFullSpan(int position) {
        // The starred grid has no loading row, so every item takes one column.
        return false;
    }

    /**
     * Each load gets a new StarredPageRef wrapping this page.
     */
    @Override
    public final void refresh() {
        ((StarredGifsAdapter) getAdapter()).load(new StarredPageRef(this));
    }

    @Override
    public final String getPageTag() {
        return "gif_starred_page";
    }

    @Override
    public final void destroyView(ViewGroup container, int position, View view) {
        super.destroyView(container, position, view);
        // After this, store changes no longer trigger reloads until the view is created again.
        this.starObserver.removeListener(this.starChangeListener);
    }

    @Override
    protected final int getEmptyTextRes() {
        // Replaces the generic no-results text with the starred-specific message.
        return R.string.no_starred_gifs;
    }

    @Override
    protected final RecyclerView.Adapter createAdapter() {
        StarredGifsAdapter starredGifsAdapter = new StarredGifsAdapter(this.activity2, this.mediaLoader, this.localeHelper, this.starredStore, this.searchHelper, this.activity2.getResources().getDimensionPixelSize(R.dimen.gif_trend_preview_size));
        GifAdapterListener gifAdapterListener = starredGifsAdapter.listener = new GifAdapterListener() {
            @Override
            public final void onStateChanged(boolean state) {
                // The update is skipped once the views are destroyed. An empty list with state
                // true shows the empty text, and with false shows the retry panel.
                if (StarredGifPage.this.progressContainer != null && StarredGifPage.this.noResultsView != null && StarredGifPage.this.retryPanel != null) {
                    StarredGifPage.this.progressContainer.setVisibility(View.GONE);
                    StarredGifPage.this.noResultsView.setVisibility(StarredGifPage.this.adapter.getItemCount() == 0 && state ? 0 : 8);
                    StarredGifPage.this.retryPanel.setVisibility(StarredGifPage.this.adapter.getItemCount() == 0 && !state ? 0 : 8);
                }
            }
        };
        // When the adapter already has a store, the state is reported as loaded before the adapter
        // is returned.
        if (starredGifsAdapter.store != null) {
            gifAdapterListener.onStateChanged(true);
        }
        return starredGifsAdapter;
    }

    @Override
    public final String getTitle() {
        return this.localeHelper.getString(R.string.gif_favorites_title);
    }
}
