/*
 * Click handler for the share-back row; it passes its owning map to the static
 * startLiveLocationSharing, so all the work happens in that call.
 */
package com.NorviLin.location;

import com.lanvedor.util.ViewClickListener;

import android.view.View;

/** The "share back" row: starts sharing the own live location in the chat (asking for permission first). */
final class ShareBackClickListener extends ViewClickListener {
    private final LiveLocationMapBase owner;

    ShareBackClickListener(LiveLocationMapBase owner) {
        this.owner = owner;
    }

    @Override
    public void onViewClick(View view) {
        LiveLocationMapBase.startLiveLocationSharing(owner);
    }
}
