/*
 * Handles long presses on status rows. It offers to mute or unmute the row's contact through a
 * confirmation dialog chosen by the current mute state.
 */
package com.NorviLin;

import android.view.View;
import android.widget.AdapterView;

import com.NorviLin.jid.JidUtils;
import com.lanvedor.util.Preconditions;

final class StatusesLongClickListener
implements AdapterView.OnItemLongClickListener {
    private final StatusesFragment fragment;

    StatusesLongClickListener(StatusesFragment statusesFragment) {
        this.fragment = statusesFragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        StatusesFragment fragment = this.fragment;
        // The row's ViewHolder is read from the view tag; a row without one is ignored.
        StatusesFragment.ViewHolder holder = (StatusesFragment.ViewHolder) view.getTag();
        // The user's own row and system jids get no dialog, and the press is reported as
        // unhandled.
        if (holder != null && !holder.jid.isMe() && !JidUtils.isSystemJid(holder.jid)) {
            // A muted contact gets the unmute dialog; any other gets the mute dialog. The host
            // activity must be a DialogToastActivity.
            if (fragment.statusMuteStore.isMuted(Preconditions.checkNotNull(holder.jid))) {
                Preconditions.checkNotNull((DialogToastActivity) fragment.getActivity()).showDialogFragment(StatusConfirmUnmuteDialogFragment.newInstance(holder.jid));
            } else {
                Preconditions.checkNotNull((DialogToastActivity) fragment.getActivity()).showDialogFragment(StatusConfirmMuteDialogFragment.newInstance(holder.jid));
            }
            // Returning true consumes the press, so no normal click follows.
            return true;
        }
        return false;
    }
}
