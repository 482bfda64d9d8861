/*
 * Asks to confirm muting or unmuting a contact's status updates and applies the choice to
 * StatusMuteStore. The direction comes from mute(), which answers true here and which
 * StatusConfirmUnmuteDialogFragment overrides, so one dialog builds both sets of texts and both
 * actions. withJid serves both factories.
 */
package com.NorviLin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.NorviLin.core.locale.StringResources;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.lanvedor.util.Preconditions;

/** Asks before muting a contact's status updates; StatusConfirmUnmuteDialogFragment asks before unmuting. */
public class StatusConfirmMuteDialogFragment extends DialogFragment {
    final StatusMuteStore statusMuteStore = StatusMuteStore.getInstance();
    final StringResources strings = StringResources.getInstance();

    public static StatusConfirmMuteDialogFragment newInstance(Jid jid) {
        return withJid(new StatusConfirmMuteDialogFragment(), jid);
    }

    static <T extends DialogFragment> T withJid(T fragment, Jid jid) {
        Bundle args = new Bundle();
        // Only the raw jid string goes into the arguments; onCreateDialog resolves it back to a
        // Jid with JidResolver.
        args.putString("jid", jid.raw);
        fragment.setArguments(args);
        return fragment;
    }

    boolean mute() {
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Jid jid = JidResolver.getInstance().resolve(Preconditions.checkNotNull(getArguments()).getString("jid"));
        // Read once so the texts and the click act in the same direction.
        final boolean mute = mute();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(this.strings.getString(mute ? R.string.mute_status_confirmation_title : R.string.unmute_status_confirmation_title))
                .setMessage(this.strings.getString(mute ? R.string.mute_status_confirmation_message : R.string.unmute_status_confirmation_message))
                .setPositiveButton(this.strings.getString(mute ? R.string.mute_status : R.string.unmute_status), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // setMuted notifies the store's observers only when the set changes;
                        // muting an already muted contact does nothing.
                        statusMuteStore.setMuted(jid, mute);
                    }
                })
                .setNegativeButton(this.strings.getString(R.string.cancel), null)
                .create();
    }
}
