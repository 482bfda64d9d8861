/*
 * Feeds a RecyclerView with starred GIF messages. load queries message ids through mediaLoader's
 * execute and loads each message. Then, on the UI thread, it replaces store, refreshes the whole
 * list and reports true to listener. Each cell is a GifMessagePreviewHolder bound to one
 * MediaMessage. Until the first load ends, the list is empty.
 */
package com.NorviLin.gif_search;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.MessageLoader;
import com.NorviLin.data.MessageStore;
import com.NorviLin.picker.StarredPageRef;
import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.util.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The starred GIF messages, newest first, each playing in a preview cell.
 */
public final class StarredGifsAdapter extends RecyclerView.Adapter {
    /**
     * Optional. This class only ever tells it true, after each load completes.
     */
    public GifAdapterListener listener;
    /** The loaded starred GIFs; null until the first load ends. */
    public List<MediaMessage> store;

    private final Activity activity;
    /**
     * Only its execute is used, to run the query in load.
     */
    private final AppInfo mediaLoader;
    private final StringResources strings;
    private final MessageStore messageStore;
    private final GifSelectionListener selectionListener;
    private final int maxHeight;

    public StarredGifsAdapter(Activity activity, AppInfo mediaLoader, StringResources strings, MessageStore messageStore, GifSelectionListener selectionListener, int maxHeight) {
        this.activity = activity;
        this.mediaLoader = mediaLoader;
        this.strings = strings;
        this.messageStore = messageStore;
        this.selectionListener = selectionListener;
        this.maxHeight = maxHeight;
    }

    /** Reads the starred GIFs in the background, then shows them and tells the listener. */
    public void load(StarredPageRef ref) {
        // The list is built locally and assigned only on the UI thread, so the adapter never sees
        // a half-filled list.
        mediaLoader.execute(() -> {
            final List<MediaMessage> gifs = new ArrayList<>();
            // Selects only ids of starred rows with the given media type, highest id first.
            // try-with-resources closes the cursor even if a message load throws.
            try (Cursor cursor = messageStore.databaseHelper.getReadableDatabase().rawQuery(
                    "SELECT _id FROM messages WHERE starred=1 AND media_wa_type=? ORDER BY _id DESC", new String[]{"13"})) {
                while (cursor.moveToNext()) {
                    // Messages the loader returns null for are skipped, so the list can be shorter
                    // than the row count.
                    MediaMessage message = MessageLoader.getInstance().loadById(cursor.getLong(0));
                    if (message != null) {
                        gifs.add(message);
                    }
                }
            }
            // The swap and notifyDataSetChanged run together on the UI thread, so the item count
            // and data always agree.
            activity.runOnUiThread(() -> {
                store = gifs;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onStateChanged(true);
                }
            });
        });
    }

    @Override
    public int getItemCount() {
        // Zero before the first load, so the list shows nothing instead of failing on a null
        // store.
        return store == null ? 0 : store.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GifMessagePreviewHolder(parent, activity.getLayoutInflater(), strings, selectionListener, maxHeight, false);
    }

    /**
     * position is always within store, since getItemCount reports its size.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GifMessagePreviewHolder) holder).bind(store.get(position));
    }
}
