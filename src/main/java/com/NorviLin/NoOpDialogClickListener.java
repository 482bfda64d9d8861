/*
 * Shared do-nothing dialog button listener; the private constructor keeps INSTANCE the only object
 * built.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class NoOpDialogClickListener
implements DialogInterface.OnClickListener {
    static final DialogInterface.OnClickListener INSTANCE = new NoOpDialogClickListener();

    private NoOpDialogClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
