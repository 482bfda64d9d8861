/*
 * Dialog button handler that just closes the dialog, whichever button fired.
 */
package com.gb.atnfas.CodesOther;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
