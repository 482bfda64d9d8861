/*
 * Callbacks for when a picker's search dialog opens and when a dialog is dismissed.
 */
package com.NorviLin.picker;

import android.support.v4.app.DialogFragment;

import com.NorviLin.picker.search.PickerSearchDialogFragment;

public interface PickerDialogListener {
    void onSearchOpened(PickerSearchDialogFragment fragment);

    void onDialogDismissed(DialogFragment dialog);
}
