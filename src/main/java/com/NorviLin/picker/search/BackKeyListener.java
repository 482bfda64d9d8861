/*
 * Closes the search when the back key (keycode 4, KEYCODE_BACK) is released without being
 * cancelled. It calls the fragment's dismissSearch and consumes the event; it passes every other
 * key on.
 */
package com.NorviLin.picker.search;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    private final PickerSearchDialogFragment fragment;

    BackKeyListener(PickerSearchDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == 4
                && event.getAction() == KeyEvent.ACTION_UP
                && !event.isCanceled()) {
            this.fragment.dismissSearch();
            return true;
        }
        return false;
    }

}
