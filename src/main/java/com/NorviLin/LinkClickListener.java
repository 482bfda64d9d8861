/*
 * Click handler for the link rows of the links gallery; the view's context must be a
 * MediaGalleryBase, and on the warning path also a FragmentActivity, or the casts throw.
 */
package com.NorviLin;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/** A link row: picks it while messages are selected, else opens the link (warning first if it looks suspicious). */
final class LinkClickListener implements View.OnClickListener {
    private final LinksGalleryFragment.LinkViewHolder holder;

    LinkClickListener(LinksGalleryFragment.LinkViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        MediaGalleryBase gallery = (MediaGalleryBase) view.getContext();
        // Selection mode takes precedence: while anything is selected, a tap only toggles this
        // row's message.
        if (!gallery.selectedItems.isEmpty()) {
            gallery.toggleSelection(this.holder.message);
        } else if (this.holder.linkUrl == null) {
            return;
        } else if (this.holder.linkSet != null) {
            SuspiciousLinkWarningDialogFragment.newInstance(this.holder.linkUrl, this.holder.linkSet).show(((FragmentActivity) gallery).getSupportFragmentManager(), null);
        } else {
            LinkOpener.getInstance().open(gallery, Uri.parse(this.holder.linkUrl));
        }
    }
}
