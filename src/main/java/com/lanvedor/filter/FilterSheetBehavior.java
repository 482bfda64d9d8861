/*
 * Configures a bottom-sheet behaviour that is never hideable, so a swipe down stops at the peek
 * instead of hiding the sheet.
 */
package com.lanvedor.filter;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

/** The filter sheet's behaviour: it cannot be swiped away, only collapsed to its peek. */
public final class FilterSheetBehavior extends BottomSheetBehavior<View> {

    public FilterSheetBehavior(FilterController controller) {
        setHideable(false);
    }
}
