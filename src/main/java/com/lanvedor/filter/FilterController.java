/*
 * Drives the strip found under R.id.filter_selector inside the container view. The constructor
 * makes a click on each child of the strip call selectFilter with that child's position;
 * selectFilter recolours the photo view through a layer paint and then notifies the gesture
 * listener. The show, hide and dismiss methods move the sheet between peeking, expanded and
 * invisible, keeping controlsEnabled in step with the sheet. updateLayout sizes the padding and
 * peek from insets. bottomSheetBehavior and insets are public and set from outside, and every use
 * of the behaviour checks it for null first.
 */
package com.lanvedor.filter;

import android.app.Activity;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.view.ViewGroup;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.gallerypicker.MediaPreviewFragment;

/**
 * The image-filter strip under a preview page: a bottom sheet that peeks while nothing is edited,
 * expands to pick a filter, and hides while a doodle tool is in use. Picking a filter other than
 * the first (a tap on that item of the strip, which shows the filter's name) marks the page filtered, shows the photo in the
 * filter's colours and tells the page.
 */
public final class FilterController {
    public final View containerView;
    public final View bottomSheet;
    /**
     * This field may stay null. In that case the sheet is only shown or hidden, and
     * isFilterSelectorCollapsed reports it as collapsed.
     */
    public FilterSheetBehavior bottomSheetBehavior;
    public FilterSheetCallback bottomSheetCallback;
    /**
     * Only the bottom inset is read, and only by updateLayout.
     */
    public Rect insets = new Rect();
    public boolean filtered;
    /** The picked filter's number in the strip (FilterUtils.getColorMatrix). */
    public int filter;
    /** False while the selector is hidden for editing, so the host keeps its own controls off. */
    public boolean controlsEnabled = true;
    private final MediaPreviewFragment.GestureListener gestureListener;

    public FilterController(Activity activity, StringResources strings, View containerView, Uri uri,
            MediaPreviewFragment.GestureListener gestureListener, Integer rotation) {
        this.containerView = containerView;
        this.gestureListener = gestureListener;
        this.bottomSheet = containerView.findViewById(R.id.filter_selector);
        // each item of the strip picks its filter
        if (this.bottomSheet instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) this.bottomSheet).getChildCount(); i++) {
                // A final copy of i is needed because the click lambda can capture only
                // effectively final locals.
                final int index = i;
                ((ViewGroup) this.bottomSheet).getChildAt(i).setOnClickListener(v -> selectFilter(index));
            }
        }
    }

    /** Picks filter number index of the strip; 0 is the unfiltered image. */
    public void selectFilter(int index) {
        this.filtered = index != 0;
        this.filter = index;
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(FilterUtils.getColorMatrix(index)));
        // The colour filter sits on a hardware layer paint, so the photo is drawn recoloured while
        // the image it shows is left as it was.
        this.containerView.findViewById(R.id.photo_view).setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        this.gestureListener.onFilterChanged();
    }

    public void showFilterSelector(boolean expand) {
        if (this.bottomSheet == null) {
            return;
        }
        this.bottomSheet.setVisibility(View.VISIBLE);
        this.controlsEnabled = true;
        if (this.bottomSheetBehavior != null) {
            this.bottomSheetBehavior.setState(expand ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public void showFilterSelectorPeek() {
        showFilterSelector(false);
    }

    public void hideFilterSelector(boolean animate) {
        // Controls are disabled even when the sheet is already hidden or missing.
        this.controlsEnabled = false;
        if (this.bottomSheet != null && this.bottomSheet.getVisibility() == View.VISIBLE) {
            if (animate) {
                this.bottomSheet.animate().alpha(0f).setDuration(150).withEndAction(() -> {
                    this.bottomSheet.setVisibility(View.INVISIBLE);
                    // Alpha goes back to 1 once the sheet is invisible, so a later
                    // showFilterSelector, which only changes visibility, does not bring back a
                    // transparent sheet.
                    this.bottomSheet.setAlpha(1f);
                });
            } else {
                // INVISIBLE rather than GONE keeps the sheet's space in the layout.
                this.bottomSheet.setVisibility(View.INVISIBLE);
            }
        }
    }

    public boolean isFilterSelectorVisible() {
        return this.bottomSheet != null && this.bottomSheet.getVisibility() == View.VISIBLE;
    }

    public boolean isFilterSelectorCollapsed() {
        return this.bottomSheetBehavior == null || this.bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED;
    }

    /** Collapses an expanded selector; false when there was nothing to dismiss. */
    public boolean dismissFilterSelector() {
        if (this.bottomSheetBehavior != null && this.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        return false;
    }

    public void onDoodleEditEnded() {
        showFilterSelectorPeek();
    }

    /** Keeps the strip above the navigation bar: the peek grows by the bottom inset. */
    public void updateLayout() {
        if (this.bottomSheet == null) {
            return;
        }
        // For example, a bottom inset of 48 px with a peek dimension of 100 px gives 48 px of
        // bottom padding and a 148 px peek.
        this.bottomSheet.setPadding(0, 0, 0, this.insets.bottom);
        if (this.bottomSheetBehavior != null) {
            this.bottomSheetBehavior.setPeekHeight(this.insets.bottom
                    + this.containerView.getResources().getDimensionPixelSize(R.dimen.filter_selector_peek_height));
        }
    }
}
