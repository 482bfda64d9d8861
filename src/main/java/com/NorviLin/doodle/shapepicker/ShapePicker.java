/*
 * Puts a search field above a RecyclerView grid inside the given container and keeps the grid in
 * step with the field. Every edit runs filter, which merges recent shapes from ShapeCache with
 * ShapeIconSource matches into Items. Binding a cell builds a fresh ShapeDrawable, which reads the
 * public color and minSize fields, so changes to those fields show only after adapter.refresh(). A
 * tap goes through select, which records the shape in ShapeCache and passes a newly created
 * DoodleShape to the Listener.
 */
package com.NorviLin.doodle.shapepicker;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.NorviLin.core.locale.StringResources;
import com.NorviLin.doodle.shape.DoodleShape;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.lanvedor.util.KeyboardHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker and shape grid shown over the doodle, with a search field. Recently used shapes come
 * first while the search is empty. Outline shapes are drawn in the current colour and size.
 */
public final class ShapePicker {

    public interface Listener {
        void onShapeSelected(DoodleShape shape);
    }

    private final Activity activity;
    private final KeyboardHelper keyboardHelper;
    private final StringResources strings;
    private final ShapeIconSource iconSource;
    private final ShapeCache shapeCache;
    private final Listener listener;
    public final ShapeGrid shapeGrid;
    public final EditText searchField;
    /**
     * Applied to movable single-handle shapes when their drawables are built. A value of 0 leaves
     * each shape's own colour.
     */
    public int color;
    /**
     * Stroke width for selectable shapes; it is raised to at least 1 when used.
     */
    public float minSize;

    public ShapePicker(Activity activity, KeyboardHelper keyboardHelper, EmojiDrawableCache emojiCache,
            StringResources strings, ShapeIconSource iconSource, ShapeCache shapeCache, FrameLayout container,
            Listener listener) {
        this.activity = activity;
        this.keyboardHelper = keyboardHelper;
        this.strings = strings;
        this.iconSource = iconSource;
        this.shapeCache = shapeCache;
        this.listener = listener;
        this.searchField = new EditText(activity);
        this.searchField.setSingleLine(true);
        // The watcher uses shapeGrid, which is assigned further down, so the field's text must not
        // change before this constructor returns.
        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        this.shapeGrid = new ShapeGrid(new ShapePickerRecyclerView(activity), new ShapeAdapter());
        this.shapeGrid.view.setAdapter(this.shapeGrid.adapter);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(this.searchField, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(this.shapeGrid.view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.addView(layout);
        // Fills the grid once at the start, so the recents and the full catalog show before
        // anything is typed.
        filter("");
    }

    public void filter(String query) {
        List<Item> items = new ArrayList<>();
        List<Shape> shapes = new ArrayList<>();
        // Recent shapes come first only for a blank query. Any typed text shows search matches
        // alone.
        if (query.trim().length() == 0) {
            shapes.addAll(this.shapeCache.getItems());
        }
        // Matches already present among the recents are skipped through contains, so each shape
        // appears once, at its recent position.
        for (Shape shape : this.iconSource.getShapes(query)) {
            if (!shapes.contains(shape)) {
                shapes.add(shape);
            }
        }
        for (Shape shape : shapes) {
            // Default shapes get large cells (gridType 0) and all others small ones (1). This
            // method never makes full-row items.
            items.add(new Item(shape, shape.isDefault() ? 0 : 1));
        }
        // The list is replaced as a whole rather than diffed, and refresh rebinds every cell.
        this.shapeGrid.adapter.items = items;
        this.shapeGrid.adapter.refresh();
    }

    void select(Shape shape) {
        // Closes the keyboard opened by the search field before the shape is handed on.
        this.keyboardHelper.hideKeyboard(this.searchField);
        // Recording the pick puts it among the recents the next time the query is blank.
        this.shapeCache.add(shape);
        // The listener gets its own DoodleShape built with false, separate from the icon instances
        // the grid builds with true.
        this.listener.onShapeSelected(shape.createShape(this.activity, this.strings, false));
    }

    public static final class ShapeGrid {
        public final ShapePickerRecyclerView view;
        public final ShapeAdapter adapter;

        ShapeGrid(ShapePickerRecyclerView view, ShapeAdapter adapter) {
            this.view = view;
            this.adapter = adapter;
        }
    }

    /** One grid cell; gridType 0 is a large cell, 1 a small one, 2 a full row. */
    static final class Item {
        final Shape shape;
        final int gridType;

        Item(Shape shape, int gridType) {
            this.shape = shape;
            this.gridType = gridType;
        }
    }

    public final class ShapeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Item> items = new ArrayList<>();

        /** Redraws every icon, e.g. after the colour or size changed. */
        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ShapeItemView view = new ShapeItemView(parent.getContext());
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Shape shape = items.get(position).shape;
            ShapeItemView view = (ShapeItemView) holder.itemView;
            view.setContentDescription(shape.getTitle(strings));
            // The same padding goes on all four sides, taken from the shape's getPixelSize for 8.
            int padding = shape.getPixelSize(activity, 8);
            view.setPadding(padding, padding, padding, padding);
            // A new drawable is built on every bind, so the current color and minSize take effect
            // whenever a cell is rebound.
            view.setImageDrawable(new ShapeDrawable(shape.createShape(activity, strings, true)));
            // The lambda captures this bind's shape, so a recycled view always selects the shape
            // it currently shows.
            view.setOnClickListener(v -> select(shape));
        }
    }

    /** Draws a shape filling the icon bounds in the picker's current colour and size. */
    final class ShapeDrawable extends Drawable {
        private final DoodleShape shape;

        ShapeDrawable(DoodleShape shape) {
            this.shape = shape;
            // The colour replaces a shape's own only when the shape is movable with exactly one
            // handle and color is non-zero.
            if (shape.isMovable() && shape.getHandleCount() == 1 && color != 0) {
                shape.setColor(color);
            }
            if (shape.isSelectable()) {
                // A minSize of 0 or 0.5 gives a width of 1, and a minSize of 6 gives 6.
                shape.setStrokeWidth(Math.max(minSize, 1f));
            }
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // Insetting by the stroke width keeps the outline inside the icon. Bounds of 0..100
            // with a stroke of 4 place the shape at 4..96.
            float inset = shape.getStrokeWidth();
            RectF rect = new RectF(bounds);
            rect.inset(inset, inset);
            shape.bounds.set(rect);
        }

        @Override
        public void draw(Canvas canvas) {
            shape.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
