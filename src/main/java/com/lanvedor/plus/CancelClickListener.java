/*
 * A dialog button listener that cancels the dialog, so any cancel listener set on that dialog also
 * runs.
 */
package com.lanvedor.plus;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
