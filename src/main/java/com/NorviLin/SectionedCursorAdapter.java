/*
 * Subclasses supply section sizes and bind item rows, and locate maps each list position either to
 * a section header or to a cursor row. getItemViewType, onCreateViewHolder and onBindViewHolder
 * all go through locate. Header rows exist only when the subclass also implements the sticky
 * header adapter; otherwise every position is a cursor row. Nothing shows until changeCursor
 * supplies a cursor.
 */
package com.NorviLin;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A cursor list cut into sections: each section's rows follow its header (when the adapter is a
 * StickyHeadersRecyclerView.HeaderAdapter); rows past the last section follow without one.
 */
public abstract class SectionedCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = -1;
    protected final Context context;
    private Cursor cursor;

    protected SectionedCursorAdapter(Context context) {
        this.context = context;
    }

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int section);

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, Cursor cursor);

    /** Shows the new cursor and closes the old one. */
    public void changeCursor(Cursor cursor) {
        // Passing the cursor already shown does nothing, so that cursor is never closed while it
        // is still in use.
        if (this.cursor == cursor) {
            return;
        }
        Cursor old = this.cursor;
        this.cursor = cursor;
        // The new cursor is in place before the old one is closed, so later binds read only the
        // new cursor.
        notifyDataSetChanged();
        if (old != null) {
            old.close();
        }
    }

    /** Headers are rows of this adapter, so the view draws none of its own. */
    public int getHeaderCount() {
        return 0;
    }

    public int getHeaderItemCount(int section) {
        return getSectionItemCount(section);
    }

    private boolean hasHeaders() {
        return this instanceof StickyHeadersRecyclerView.HeaderAdapter;
    }

    /** The section whose header is at position, or -1 - the cursor row at position. */
    final int locate(int position) {
        int row = 0;
        int sections = hasHeaders() ? getSectionCount() : 0;
        for (int section = 0; section < sections; section++) {
            if (position == 0) {
                return section;
            }
            int count = getSectionItemCount(section);
            if (position <= count) {
                return -1 - (row + position - 1);
            }
            position -= count + 1;
            row += count;
        }
        return -1 - (row + position);
    }

    @Override
    public int getItemCount() {
        // Adds one position per section only when headers are shown; with no cursor the list is
        // empty even if sections exist.
        return this.cursor == null ? 0 : this.cursor.getCount() + (hasHeaders() ? getSectionCount() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position) >= 0 ? TYPE_HEADER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? ((StickyHeadersRecyclerView.HeaderAdapter) this).onCreateHeaderViewHolder(parent) : onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int at = locate(position);
        if (at >= 0) {
            ((StickyHeadersRecyclerView.HeaderAdapter) this).onBindHeaderViewHolder(holder, at);
        } else if (this.cursor.moveToPosition(-1 - at)) {
            onBindItemViewHolder(holder, this.cursor);
        }
    }
}
