/*
 * Builds a vertical card in code: a padded title row whose fixed title stretches to push the count
 * text to its end, over a horizontally scrolling row of square thumbnail views. setItems rebuilds
 * the row from Item values, and each Item supplies its own click handler and a binder that fills
 * the view. setSeeMoreClickListener makes the whole title row clickable, and setMediaInfo sets the
 * count text. The title row must stay the card's first child, because the see-more listener finds
 * it by index.
 */
package com.NorviLin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorviLin.core.locale.StringResources;

import java.util.List;

/** The chat info card of recent media: a title row with the count (opens the gallery) over a row of thumbnails. */
public class MediaCard extends LinearLayout {
    /** Thumbnail size in dp. */
    static final int THUMBNAIL_SIZE = 64;

    public interface Listener {
        void onMediaCardClick();
    }

    public interface OnItemClickListener {
        void onClick(View view);
    }

    /** Loads an item's thumbnail into view at size dp. */
    public interface ThumbnailBinder {
        void bind(MediaThumbnailView view, int size);
    }

    public static final class Item {
        final Drawable mark;
        final String label;
        final String description;
        final String transitionName;
        final OnItemClickListener clickListener;
        final ThumbnailBinder binder;

        public Item(Drawable mark, String label, String description, String transitionName, OnItemClickListener clickListener, ThumbnailBinder binder) {
            this.mark = mark;
            this.label = label;
            this.description = description;
            this.transitionName = transitionName;
            this.clickListener = clickListener;
            this.binder = binder;
        }
    }

    private final TextView countView;
    private final LinearLayout itemsView;

    public MediaCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout titleRow = new LinearLayout(context);
        // 16 dp in pixels; at density 2 this gives 32 px on the sides and top, and half of that,
        // 16 px, below the title and around the thumbnails.
        int padding = (int) (16 * ScreenUtils.metrics.density);
        titleRow.setPadding(padding, padding, padding, padding / 2);
        TextView titleView = new TextView(context);
        titleView.setText(StringResources.getInstance().getString(R.string.media_card_title));
        // Zero width with weight 1 gives the title all the spare width, so the count view sits at
        // the row's end.
        titleRow.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        countView = new TextView(context);
        titleRow.addView(countView);
        addView(titleRow);
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        itemsView = new LinearLayout(context);
        itemsView.setPadding(padding, 0, padding, padding);
        scroller.addView(itemsView);
        addView(scroller);
    }

    /** Shows the first max items, replacing any shown before. */
    public void setItems(List<Item> items, int max) {
        itemsView.removeAllViews();
        // Thumbnails are square at 64 dp in pixels, with a sixteenth of that as the gap; at
        // density 3 that is 192 px with a 12 px end margin.
        int size = (int) (THUMBNAIL_SIZE * ScreenUtils.metrics.density);
        int gap = size / 16;
        // Stops at whichever of the list size and max comes first; a max of zero or less shows
        // nothing.
        for (int i = 0; i < items.size() && i < max; i++) {
            Item item = items.get(i);
            MediaThumbnailView view = new MediaThumbnailView(getContext());
            view.setMark(item.mark);
            view.setText(item.label);
            view.setContentDescription(item.description);
            ViewCompat.setTransitionName(view, item.transitionName);
            // The method reference reads clickListener here, so an Item with a null listener
            // throws now rather than on tap.
            view.setOnClickListener(item.clickListener::onClick);
            LayoutParams params = new LayoutParams(size, size);
            params.setMarginEnd(gap);
            itemsView.addView(view, params);
            // The binder runs after the view is in the row, and it gets the size in dp, not the
            // pixel size used for the layout.
            item.binder.bind(view, THUMBNAIL_SIZE);
        }
    }

    public void setSeeMoreClickListener(Listener listener) {
        // Child 0 is the title row added first in the constructor, so the whole row, count
        // included, opens the gallery.
        getChildAt(0).setOnClickListener(v -> listener.onMediaCardClick());
    }

    /** The total media count shown at the title's end. */
    public void setMediaInfo(String info) {
        countView.setText(info);
    }
}
