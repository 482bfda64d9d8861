/*
 * Turns a tap on a chat-list row into one outcome, read from the row's ConversationRowTag and the
 * state of the owning ConversationsFragment. During an action mode the tap toggles selection. A
 * row showing progress ignores it. A pending group is retried, and any other chat opens its
 * conversation. Every collaborator is reached through the fragment's fields, so the listener keeps
 * no state of its own beyond that reference. onItemClick sends taps to the base class when no
 * action mode is active, and straight to onItemClicked otherwise.
 */
package com.NorviLin;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import com.NorviLin.core.NetworkStateManager;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.GroupCreateMessage;
import com.lanvedor.util.Log;

import java.io.File;
import java.util.List;

/** Handles clicks on the conversation list rows. */
final class ConversationRowClickListener extends com.lanvedor.util.ItemClickListener
{
    /**
     * The owning fragment, whose selection, search filter and shared services every branch reads.
     */
    final ConversationsFragment fragment;

    ConversationRowClickListener(final ConversationsFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onItemClicked(View view, int position) {
        // A row without a tag is logged and ignored rather than cast.
        ConversationsFragment.ConversationRowTag tag = (ConversationsFragment.ConversationRowTag)view.getTag();
        if (tag == null) {
            Log.i("conversations/click/null/pos " + position);
            return;
        }
        // ChatRow and SearchRow both answer getJid, so search results and chats take the same path
        // from here on.
        Jid jid = tag.row.getJid();
        if (jid == null)
        {
            return;
        }
        // While an action mode is active a tap toggles selection instead of opening the chat.
        if (fragment.actionMode != null)
        {
            fragment.toggleSelection(jid, tag.selectionView, tag.contentView);
            return;
        }
        Log.i("conversations/click/jid " + jid + " pos=" + position);
        // A visible progress view means the row is busy, so the tap is ignored.
        if (tag.progressView.getVisibility() == View.VISIBLE) return;
        // Pending groups are retried, not opened; this path needs a connection.
        if (JidUtils.isPendingGroup(jid))
        {
            // When offline, the else branch below only shows a toast and sends nothing.
            if(fragment.networkStateManager.isConnected()) {
              Message2 message = fragment.groupCreationMessages.getMessage(jid);
              // With no stored creation message there is nothing to resend, so the tap does
              // nothing.
              if (message == null) {
                  return;
              }
              else
              if (!fragment.groupCreations.isInProgress(jid) && message.status != 2) {
                  // Marking the jid first makes later taps see isInProgress and skip, so repeated
                  // taps send one request until that state changes; bind also shows the row's
                  // progress view for it.
                  fragment.groupCreations.markInProgress(jid);
                  // Only a GroupCreateMessage carries participants; otherwise null is sent.
                  List jids = message instanceof GroupCreateMessage ? (List) ((GroupCreateMessage)message).participants : null;
                  // The request reuses the pending jid's raw string, a fresh id from the channel,
                  // the stored message's text and the participant list chosen above.
                  fragment.connection.send(fragment.stanzaBuilder.buildGroupCreate(jid.rawString, fragment.idGenerator.nextId(), 2, message.getText(), jids));
                  ChatEntry2 entry = fragment.chatStore.getChatEntry(jid);
                  File mediaFile = fragment.photoFiles.getPhotoFile(entry);
                  File thumbnailFile = fragment.photoFiles.getThumbnailFile(entry);
                  // The chat entry's photo and thumbnail files are looked up here and passed with
                  // the message to GroupRecreateRunnable, which runs on the executor rather than
                  // in the click handler.
                  fragment.executor.execute(new GroupRecreateRunnable(this, jid, message, mediaFile, thumbnailFile));
              }
            }
            else
            {
                byte byte0 = 0;
                if (NetworkStateManager.isAirplaneModeOn(fragment.getActivity()))
                {
                    byte0 = 1;
                }
                // Chooses the airplane-mode message when airplane mode is on, else the generic
                // network message.
                fragment.toaster.show(byte0 != 0 ? R.string.network_required_airplane_on : R.string.network_required , 0);
                return;
            }
        }
        else
        {
            // Ordinary chats open the conversation screen; the extras below are added before
            // startActivity.
            Intent intent = Conversation.createIntent(fragment.getContext(), jid);
            if (tag.row instanceof ConversationsFragment.SearchRow)
            {
                // Search results pass the matched row and query so the conversation can jump to
                // that message.
                intent.putExtra("row_id", ((ConversationsFragment.SearchRow)tag.row).message.rowId);
                intent.putExtra("query", fragment.search.filter.query);
                // The currently focused view is taken from the activity so its soft keyboard can
                // be hidden before the chat opens.
                View view1 = fragment.getActivity().getCurrentFocus();
                if (view1 != null)
                {
                    fragment.keyboard.hideSoftInput(view1);
                }
            }
            if (fragment.search.filter.hasLabels())
            {
                List list = fragment.search.filter.getLabels();
                // Only the first active label is passed on.
                intent.putExtra("preferred_label", (String)list.get(0));
            }
            intent.putExtra("from_chats_list", true);
            // Uptime at click, passed to the conversation screen as its start time.
            intent.putExtra("start_t", SystemClock.uptimeMillis());
            fragment.startActivity(intent);
        }
    }

    /* Handle a click on a row */
    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long n)
    {
        // Without an action mode the base click handling runs; with one, the click goes straight
        // to selection toggling.
        if (this.fragment.actionMode == null) {
            super.onItemClick(adapterView, view, position, n);
            return;
        }
        this.onItemClicked(view, position);
    }
}
