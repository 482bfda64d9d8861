/*
 * Long-press handler for the links gallery rows; the view's context must be a MediaGalleryBase.
 */
package com.NorviLin;

import android.view.View;

/** A long press on a link row picks or unpicks its message. */
final class LinkLongClickListener implements View.OnLongClickListener {
    private final LinksGalleryFragment.LinkViewHolder holder;

    LinkLongClickListener(LinksGalleryFragment.LinkViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        ((MediaGalleryBase) view.getContext()).toggleSelection(this.holder.message);
        // Consuming the long press keeps Android from also delivering a click, which would toggle
        // the selection back.
        return true;
    }
}
