/*
 * Lays out a vertical list whose rows fall into consecutive sections and draws a header for each
 * section. An adapter that implements HeaderAdapter supplies the section sizes and header views.
 * headerAt maps an adapter position to the header of the section that starts there, reusing a
 * cached holder and rebinding and measuring it. An item decoration reserves the header's height
 * above each section's first row and later paints the headers there.
 */
package com.NorviLin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

/** A vertical list of sections; its adapter supplies the section headers. */
public class StickyHeadersRecyclerView extends RecyclerView {

    /**
     * Sections sit back to back: section s starts at the sum of the item counts before it, so
     * counts 3 and 2 put the headers at positions 0 and 3.
     */
    public interface HeaderAdapter {
        int getHeaderCount();

        int getHeaderItemCount(int section);

        long getHeaderId(int section);

        RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

        void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section);
    }

    /** Bound header views by header id. */
    private final LongSparseArray<RecyclerView.ViewHolder> headers = new LongSparseArray<>();

    public StickyHeadersRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        // Each section's header sits in the space left above the section's first row; the first
        // visible row's section header stays pinned at the top, over the rows.
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                View header = headerAt(parent.getChildAdapterPosition(view));
                // Only a section's first row gets a top inset, equal to its header's measured
                // height.
                outRect.set(0, header == null ? 0 : header.getMeasuredHeight(), 0, 0);
            }

            @Override
            public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    int position = parent.getChildAdapterPosition(child);
                    View header = headerAt(position);
                    // A header drawn with its own row sits just above it, inside the inset that
                    // row was given.
                    int top = header == null ? 0 : child.getTop() - header.getHeight();
                    // For the top row with no header of its own, positions are walked back to the
                    // start of its section to find the header to pin; top stays 0 for such a
                    // borrowed header.
                    for (int start = position; i == 0 && header == null && start > 0; ) {
                        header = headerAt(--start);
                    }
                    if (header != null) {
                        canvas.save();
                        // On the top row the header is clamped to y 0, so it stays in view after
                        // its row's top has scrolled above the list.
                        canvas.translate(child.getLeft(), i == 0 ? Math.max(0, top) : top);
                        header.draw(canvas);
                        canvas.restore();
                    }
                }
            }
        });
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Cached holders are keyed by the old adapter's header ids, so they are dropped before the
        // new adapter takes over.
        headers.clear();
        super.setAdapter(adapter);
    }

    /** The measured header view of the section that starts at position, or null. */
    View headerAt(int position) {
        // Position -1, which getChildAdapterPosition returns for a row without an adapter
        // position, and adapters without headers get no header.
        if (position < 0 || !(getAdapter() instanceof HeaderAdapter)) {
            return null;
        }
        HeaderAdapter adapter = (HeaderAdapter) getAdapter();
        int start = 0;
        // The loop stops once the running start passes position: with counts 3 and 2, position 3
        // matches section 1 and position 4 returns null; with an empty section, the first section
        // starting there wins.
        for (int section = 0; section < adapter.getHeaderCount() && start <= position; section++) {
            if (start == position) {
                long id = adapter.getHeaderId(section);
                RecyclerView.ViewHolder holder = headers.get(id);
                if (holder == null) {
                    holder = adapter.onCreateHeaderViewHolder(this);
                    headers.put(id, holder);
                }
                // The holder is rebound on every call, so the header reflects the adapter's
                // current data.
                adapter.onBindHeaderViewHolder(holder, section);
                View view = holder.itemView;
                // Measured at this view's exact width with free height and laid out at the origin,
                // so it can be drawn straight onto the canvas without being attached.
                view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                return view;
            }
            start += adapter.getHeaderItemCount(section);
        }
        return null;
    }
}
