/*
 * Stores the entered text in Utils.currentText, passes it to Utils.setHideStatus2 and sets the
 * drawable it returns as the action bar icon.
 */
package com.lanvedor.plus;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

/** Passes the entered code to the logo switch and shows the logo it returns. */
final class InputDialogOkListener implements DialogInterface.OnClickListener {

    final Utils utils;
    final EditText text;

    InputDialogOkListener(Utils utils, EditText text) {
        this.utils = utils;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Utils.currentText = text.getText().toString();
        Drawable logo = Utils.setHideStatus2(utils, Utils.currentText);
        ActionBar bar = utils.getActionBar();
        // The text is still stored and passed on when there is no action bar to show the icon in.
        if (bar != null) {
            bar.setIcon(logo);
        }
    }
}
