/*
 * Serves as the base for the picker's bottom-sheet search dialogs. It builds the dialog with a
 * show listener that expands the sheet and a key listener for back, and it tells the host activity
 * when it is attached. On dismiss it unlinks itself from the shared PickerSearchState. Subclasses
 * supply dismissSearch, which both the back key and the hidden sheet call.
 */
package com.NorviLin.picker.search;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;

import com.NorviLin.picker.PickerDialogListener;

public abstract class PickerSearchDialogFragment extends BottomSheetDialogFragment {
    protected PickerSearchState searchState;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new SheetShowListener(this));
        dialog.setOnKeyListener(new BackKeyListener(this));
        return dialog;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PickerDialogListener) {
            ((PickerDialogListener) context).onSearchOpened(this);
        }
    }

    public abstract void dismissSearch();

    public final void setSearchState(PickerSearchState state) {
        searchState = state;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (searchState != null) {
            searchState.active = false;
            // The searcher is cancelled only when the state is marked as shown; active is cleared
            // in either case.
            if (searchState.shown) {
                if (searchState.searcher != null) {
                    searchState.searcher.cancel();
                }
            }
            searchState.fragment = null;
            searchState = null;
        }
    }
}
