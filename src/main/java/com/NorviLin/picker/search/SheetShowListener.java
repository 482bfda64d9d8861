/*
 * Configures the bottom sheet once the dialog is shown. It opens the sheet fully, skips the
 * collapsed state and turns hiding the sheet into a call to the fragment's dismissSearch.
 */
package com.NorviLin.picker.search;

import android.content.DialogInterface;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

import com.NorviLin.R;
import com.lanvedor.util.Preconditions;

final class SheetShowListener implements DialogInterface.OnShowListener {
    private final PickerSearchDialogFragment fragment;

    SheetShowListener(PickerSearchDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        android.support.design.widget.BottomSheetDialog bSheet = (android.support.design.widget.BottomSheetDialog) dialog;
        View sheet = Preconditions.checkNotNull(bSheet.findViewById(R.id.design_bottom_sheet));
        BottomSheetBehavior behavior = BottomSheetBehavior.from(sheet);
        // State 3 is BottomSheetBehavior.STATE_EXPANDED, so the sheet opens at full height; with
        // skipCollapsed set, a drag down hides it rather than half-closing it.
        behavior.setState(3);
        behavior.setSkipCollapsed(true);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public final void onSlide(View v, float offset) {
            }

            @Override
            public final void onStateChanged(View v, int state) {
                // State 5 is STATE_HIDDEN, which the sheet reaches when it is dragged away.
                if (state == 5) {
                    SheetShowListener.this.fragment.dismissSearch();
                }
            }
        });
    }
}
