/*
 * Lays out the shape picker as a grid whose column count follows the measured width. Two target
 * cell sizes are read from resources, turned into column counts on each measure, and combined into
 * one span count. A span lookup then gives each ShapeAdapter item the spans for its grid type, so
 * small cells, large cells and full-width rows share one grid.
 */
package com.NorviLin.doodle.shapepicker;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ShapePickerRecyclerView extends RecyclerView {
    private int gridSize;
    private int largeGridSize;

    public ShapePickerRecyclerView(Context context) {
        super(context);
        configure(context);
    }

    public ShapePickerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure(context);
    }

    public ShapePickerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure(context);
    }

    private void configure(Context context) {
        // If either size is zero or negative, onMeasure skips its span recalculation.
        this.gridSize = context.getResources().getDimensionPixelSize(com.NorviLin.R.dimen.doodle_shape_picker_grid_size);
        this.largeGridSize = context.getResources().getDimensionPixelSize(com.NorviLin.R.dimen.doodle_shape_picker_large_grid_size);

        setHasFixedSize(true);
    }

    /**
     * Only a ShapePicker.ShapeAdapter gets the lookup; other adapters keep the manager's default
     * of one span per item. Type 0 items take wideSizeMultiple spans, type 1 items take base
     * spans, type 2 items take a whole row, and any other type throws.
     */
    private void applySpanLookup(final GridLayoutManager layoutManager, RecyclerView.Adapter adapter, final int base, final int wideSizeMultiple) {
        if (adapter != null && (adapter instanceof ShapePicker.ShapeAdapter)) {
            GridLayoutManager gridLayoutManager = layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public final int getSpanSize(int adapterPosition) {
                    switch (((ShapePicker.ShapeAdapter) adapter).items.get(adapterPosition).gridType) {
                        default: {
                            throw new IllegalStateException("shapepickerrecyclerview/invalid grid size");
                        }
                        case 0: {
                            return wideSizeMultiple;
                        }
                        case 1: {
                            return base;
                        }
                        case 2: {
                            return layoutManager.getSpanCount();
                        }
                    }
                }
            }
            );
            // Rebinds the items so the grid lays them out again with the new spans.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onMeasure(int w, int h) {
        super.onMeasure(w, h);
        if (this.gridSize > 0 && this.largeGridSize > 0) {
            // Divides the width by the cell size, rounds to the nearest whole count and keeps at
            // least 1. Example: width 1000, gridSize 100 and largeGridSize 300 give 10 and 3, so
            // the span count is 30. Type 0 items then take 3 spans (10 per row) and type 1 items
            // take 10 spans (3 per row).
            int smallSpans = Math.max(1, (this.getMeasuredWidth() + this.gridSize / 2) / this.gridSize);
            int wideSizeMultiple = Math.max(1, (this.getMeasuredWidth() + this.largeGridSize / 2) / this.largeGridSize);
            // The cast relies on the GridLayoutManager that setAdapter installs.
            GridLayoutManager layoutManager = (GridLayoutManager)this.getLayoutManager();
            // The span count is the product of both column counts so either cell size divides a row evenly.
            layoutManager.setSpanCount(smallSpans * wideSizeMultiple);
            this.applySpanLookup(layoutManager, this.getAdapter(), smallSpans, wideSizeMultiple);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // Before the first measure the width is 0, so both counts come out as 1 and the grid
        // starts with a single span until onMeasure recomputes it.
        int smallSpans = Math.max(1, (this.getMeasuredWidth() + this.gridSize / 2) / this.gridSize);
        int wideSizeMultiple = Math.max(1, (this.getMeasuredWidth() + this.largeGridSize / 2) / this.largeGridSize);
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), smallSpans * wideSizeMultiple);
        this.applySpanLookup(layoutManager, adapter, smallSpans, wideSizeMultiple);
        this.setLayoutManager(layoutManager);
    }

}
