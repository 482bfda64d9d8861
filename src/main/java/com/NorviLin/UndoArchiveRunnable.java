/*
 * Reverses an archive from the snackbar. It reaches the conversations fragment through the archive
 * runnable's animation listener, unarchives the jid, records a chat event and reloads the list so
 * the chat shows again.
 */
package com.NorviLin;

import com.NorviLin.jid.Jid;

/** The snackbar's undo after one chat was archived from the list: puts the chat back. */
final class UndoArchiveRunnable implements Runnable {
    private final ArchiveChatRunnable archiveRunnable;
    private final Jid jid;

    UndoArchiveRunnable(ArchiveChatRunnable archiveRunnable, Jid jid) {
        this.archiveRunnable = archiveRunnable;
        this.jid = jid;
    }

    @Override
    public final void run() {
        ConversationsFragment fragment = archiveRunnable.animationListener.fragment;
        fragment.archiveManager.setArchived(jid, false);
        fragment.chatEvents.record(4, jid, 0L, 0);
        // The reload comes last, so the list reads the state in which the chat is already
        // unarchived.
        fragment.reload();
    }
}
