/*
 * newInstance stores the jid as its raw string, plus the source, in the arguments, so both survive
 * the fragment being rebuilt. The report button then looks the chat up again from the store, logs
 * it, records the block with a reason naming the source, and blocks the chat.
 */
package com.NorviLin;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactBlocker;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;
import com.lanvedor.util.Log;

/** Asks to report a chat as spam; the report blocks it (a chat screen then closes). Arguments: jid, source. */
public class ReportSpamDialogFragment extends DialogFragment {
    public static ReportSpamDialogFragment newInstance(Jid jid, String source) {
        ReportSpamDialogFragment fragment = new ReportSpamDialogFragment();
        Bundle args = new Bundle();
        args.putString("jid", jid.raw);
        args.putString("source", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.report_spam)
                .setPositiveButton(R.string.report_spam, (dialog, which) -> report())
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void report() {
        ChatEntry2 chat = ContactStore.getInstance().getContact(getArguments().getString("jid"));
        String source = getArguments().getString("source");
        Log.i("spam/report " + chat.jid + " from " + source);
        ContactBlocker blocker = ContactBlocker.getInstance();
        // The recorded reason is "report_spam_" followed by the source, e.g. source "chat" gives
        // "report_spam_chat".
        blocker.recordBlock(chat, "report_spam_" + source);
        // A completion runnable built on the screen is passed only when the dialog sits over a
        // Conversation; from any other host the block runs with null.
        blocker.block(getActivity(), chat, getActivity() instanceof Conversation ? new BlockCompletedRunnable((Conversation) getActivity()) : null);
    }
}
