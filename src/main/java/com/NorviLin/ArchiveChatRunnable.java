/*
 * Does the archive once the row animation has finished. It marks the fragment's pending
 * archivingJid as archived, records a chat event, offers an undo snackbar, then schedules a scroll
 * adjustment for after the next layout. All the state it uses lives on the ConversationsFragment,
 * reached through the animation listener.
 */
package com.NorviLin;

import com.NorviLin.jid.Jid;

final class ArchiveChatRunnable implements Runnable
{
    final ArchiveRowAnimationListener animationListener;

    ArchiveChatRunnable(final ArchiveRowAnimationListener animationListener)
    {
        this.animationListener = animationListener;
    }

    @Override
    public final void run() {
        // Does nothing if no chat is waiting to be archived.
        if (this.animationListener.fragment.archivingJid == null) return;
        // The chat is archived before the snackbar appears, so the undo runnable always acts on a
        // chat that is already archived.
        this.animationListener.fragment.archiveManager.setArchived(this.animationListener.fragment.archivingJid, true);
        this.animationListener.fragment.chatEvents.record(3, this.animationListener.fragment.archivingJid, 0L, 0);

        // Captured in a local so the undo action keeps this jid even if the field changes later.
        final Jid jid3 = this.animationListener.fragment.archivingJid;
        ConversationsFragment.showUndoSnackbar(this.animationListener.fragment,
                this.animationListener.fragment.strings.getString(R.string.conversation_archived_confirmation),
                this.animationListener.fragment.strings.getString(R.string.undo),
                new UndoArchiveRunnable(this, jid3));

        // The scroll is adjusted after the next layout, when the archived row is gone from the
        // list.
        this.animationListener.fragment.i_4.getViewTreeObserver().addOnGlobalLayoutListener(new ArchiveScrollLayoutListener(this));
    }

}
