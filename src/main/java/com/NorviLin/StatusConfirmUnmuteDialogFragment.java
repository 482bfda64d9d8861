/*
 * Reuses the mute dialog with mute() answering false, so it shows the unmute texts and unmutes on
 * confirm.
 */
package com.NorviLin;

import com.NorviLin.jid.Jid;

public class StatusConfirmUnmuteDialogFragment extends StatusConfirmMuteDialogFragment {
    public static StatusConfirmUnmuteDialogFragment newInstance(Jid jid) {
        return withJid(new StatusConfirmUnmuteDialogFragment(), jid);
    }

    @Override
    boolean mute() {
        return false;
    }
}
