/*
 * Confirms the dialog by stopping live location sharing for the stored jid string. The stored name
 * is resolved through the fragment's jid resolver and passed along with it.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class StopLiveLocationConfirmListener
implements DialogInterface.OnClickListener {
    private final StopLiveLocationDialogFragment fragment;
    private final String jid;
    private final String name;

    StopLiveLocationConfirmListener(StopLiveLocationDialogFragment stopLiveLocationDialogFragment, String jid, String name) {
        this.fragment = stopLiveLocationDialogFragment;
        this.jid = jid;
        this.name = name;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        StopLiveLocationDialogFragment fragment = this.fragment;
        // The name is resolved only when the button is pressed, not when the listener is built.
        fragment.liveLocationManager.stopSharing(this.jid, fragment.jidResolver.resolve(this.name));
    }
}
