/*
 * Sets the ready flag and closes the restart dialog without restarting.
 */
package com.lanvedor.plus;

import android.content.DialogInterface;

/** "No" on the restart question: the changes wait for the next start, and the screen stops asking. */
final class NegativeClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The flag is set exactly as the "Yes" path does, so both answers count as having
        // answered.
        Utils.setReadyFlag();
        dialog.dismiss();
    }
}
