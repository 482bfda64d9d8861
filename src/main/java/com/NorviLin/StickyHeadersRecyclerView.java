package com.NorviLin;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/** A vertical list of sections; its adapter supplies the section headers. */
public class StickyHeadersRecyclerView extends RecyclerView {

    public interface HeaderAdapter {
        long getHeaderId(int section);

        RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

        void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section);
    }

    public StickyHeadersRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }
}
