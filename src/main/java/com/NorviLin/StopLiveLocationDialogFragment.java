/*
 * Builds a confirmation dialog for stopping live location sharing in one chat. newInstance stores
 * the chat's raw jid and the message id in the fragment arguments, which survive fragment
 * recreation. onCreateDialog reads them back and hands them to the confirm button's listener,
 * while Cancel only dismisses.
 */
package com.NorviLin;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.location.LiveLocationManager;

/** Asks whether to stop sharing live location with a chat. */
public class StopLiveLocationDialogFragment extends DialogFragment {
    final LiveLocationManager liveLocationManager = LiveLocationManager.getInstance();
    final JidResolver jidResolver = JidResolver.getInstance();

    public static StopLiveLocationDialogFragment newInstance(Jid chatJid, String messageId) {
        Bundle args = new Bundle();
        args.putString("jid", chatJid.raw);
        args.putString("message_id", messageId);
        StopLiveLocationDialogFragment fragment = new StopLiveLocationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The listener receives the message id first and the jid second, the reverse of the
        // newInstance parameter order. The arguments must come from newInstance, or the lookups
        // return null.
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.live_location_stop_sharing_dialog)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.live_location_stop,
                        new StopLiveLocationConfirmListener(this, args.getString("message_id"), args.getString("jid")))
                .create();
    }
}
