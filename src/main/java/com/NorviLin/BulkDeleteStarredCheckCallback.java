/*
 * Takes the outcome of a starred-message check and, in either case, creates a fresh bulk delete
 * dialog. It hands that dialog, with the starred flag, to
 * ConversationsFragment.prepareDeleteDialog for the fragment held by the confirm callback.
 */
package com.NorviLin;

import com.lanvedor.util.StarredCheck;

/**
 * Opens the bulk delete dialog once the starred-message check finishes.
 */
final class BulkDeleteStarredCheckCallback implements StarredCheck.Callback {
    final ConversationsFragment.ConfirmCallback callback;
    BulkDeleteStarredCheckCallback(ConversationsFragment.ConfirmCallback conversationDeleteConfirmCallback)
    {
        this.callback = conversationDeleteConfirmCallback;
    }

    @Override
    public final void onNoStarred()
    {
        ConversationsFragment.BulkDeleteConversationDialogFragment dialog = new ConversationsFragment.BulkDeleteConversationDialogFragment();
        // No starred messages, so the dialog gets false for the starred flag.
        ConversationsFragment.prepareDeleteDialog(this.callback.fragment, dialog, false);
    }

    @Override
    public final void onStarredChecked(boolean flag) {
        ConversationsFragment.BulkDeleteConversationDialogFragment dialog = new ConversationsFragment.BulkDeleteConversationDialogFragment();
        // The flag reported by the check is passed through unchanged as the dialog's starred flag.
        ConversationsFragment.prepareDeleteDialog(this.callback.fragment, dialog, flag);
    }
}
