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
        android.support.design.widget.c bSheet = (android.support.design.widget.c) dialog;
        // The dialog must contain the design_bottom_sheet view.
        View sheet = Preconditions.checkNotNull(bSheet.findViewById(R.id.design_bottom_sheet));
        BottomSheetBehavior behavior = BottomSheetBehavior.b(sheet);
        behavior.c(3);
        behavior.d_3 = true;
        behavior.j = new BottomSheetBehavior.a_2() {
            @Override
            public final void a(View v, float offset) {
            }

            @Override
            public final void a(View v, int state) {
                // Only sheet state 5 dismisses the search. Slide offsets and all other states are
                // ignored.
                if (state == 5) {
                    SheetShowListener.this.fragment.dismissSearch();
                }
            }
        };
    }
}
