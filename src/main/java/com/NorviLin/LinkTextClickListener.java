/*
 * Click handler for the message text of a links gallery row; the view's context must be a
 * MediaGalleryBase.
 */
package com.NorviLin;

import android.view.View;

/** The message text of a link row: picks it while messages are selected, else opens the chat at that message. */
final class LinkTextClickListener implements View.OnClickListener {
    private final LinksGalleryFragment.LinkViewHolder holder;

    LinkTextClickListener(LinksGalleryFragment.LinkViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        MediaGalleryBase gallery = (MediaGalleryBase) view.getContext();
        if (!gallery.selectedItems.isEmpty()) {
            gallery.toggleSelection(this.holder.message);
            return;
        }
        // row_id carries the message's row id, so the chat can open at that message rather than at
        // the latest one.
        gallery.startActivity(Conversation.createIntent(gallery, this.holder.message.key.remoteJid).putExtra("row_id", this.holder.message.rowId));
    }
}
