/*
 * On a worker thread, counts how many pending messages belong to the chats selected in the
 * fragment. On the main thread it then hides the activity's progress indicator, writes that count
 * and the starred flag into the dialog's arguments, and adds the dialog in a fragment transaction.
 * The count passes from doInBackground to onPostExecute as a boxed Integer, so the two methods
 * must agree on that type.
 */
package com.NorviLin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;

import com.NorviLin.data.PendingMessagesStore;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.Preconditions;

import java.util.Set;

/**
 * Counts pending messages in the selected chats off the main thread, then shows the delete dialog
 * with that count.
 */
final class BulkDeleteDialogTask extends AsyncTask {
    final ConversationsFragment fragment;
    final DialogFragment dlgFrag;
    final boolean chatContainsStarredMsgs;

    BulkDeleteDialogTask(ConversationsFragment fragment, DialogFragment dlgFrag, boolean chatContainsStarredMsgs)
    {
        super();
        this.fragment = fragment;
        this.dlgFrag = dlgFrag;
        this.chatContainsStarredMsgs = chatContainsStarredMsgs;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        PendingMessagesStore msgStore = fragment.pendingMessages;
        // The chat of each pending message is matched through its key's jid against this set.
        Set renamedJids = fragment.selectedJids;
        int cnt = 0;

        // With no selection the count is 0.
        if(renamedJids != null) {
            // Walks the whole pending store once, so the cost grows with the number of pending
            // messages, not with the size of the selection.
            for(Message2 m: msgStore.getPendingMessages()) {
                // Each pending message whose chat is selected adds one.
                if (renamedJids.contains(m.key.jid)) {
                    ++cnt;
                }
            }
        }
        // The int is boxed to Integer here; onPostExecute casts the result back, so returning any
        // other type would fail with a ClassCastException.
        return cnt;
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Integer unsentCount = (Integer) result;
        //if the activity is finishing, we don't need to do anything.
        FragmentActivity activity = fragment.getActivity();
        // Stops here if the activity is gone or finishing, so no dialog is committed to a dead
        // activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ((BaseActivity) activity).hideProgress();
        // The count and flag are written into the arguments before the transaction adds the
        // dialog, so they are in place when it is shown.
        Fragment dialogHost = ConversationsFragment.prepareDialogArgs(fragment, dlgFrag);
        // The dialog arguments must already exist; prepareDialogArgs is expected to have set them.
        Bundle bundle = Preconditions.checkNotNull(dialogHost.getArguments());
        bundle.putInt("unsentCount", unsentCount);
        bundle.putBoolean("chatContainsStarredMessages", this.chatContainsStarredMsgs);

        // checkNotNull stops here when the fragment has no fragment manager, before any
        // transaction is begun.
        FragmentTransaction supportFragmentManager = Preconditions.checkNotNull(fragment.getFragmentManager()).beginTransaction();
        // A null tag adds the dialog without a tag, so it cannot be looked up later by tag.
        supportFragmentManager.add(this.dlgFrag, null);
        // The transaction is committed right after adding the dialog.
        supportFragmentManager.commitAllowingStateLoss();
    }
}
