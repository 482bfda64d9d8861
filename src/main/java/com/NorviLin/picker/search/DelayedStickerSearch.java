/*
 * Runs one debounced sticker search; the sticker fragment's text watcher posts it. Empty text
 * clears the emoji filter at once and shows every sticker. Other text starts an emoji search whose
 * results reach the fragment through onResultsChanged.
 */
package com.NorviLin.picker.search;

import android.text.TextUtils;
import android.view.View;

final class DelayedStickerSearch implements Runnable {
    private final StickerSearchDialogFragment fragment;
    private final CharSequence query;

    @Override
    public final void run() {
        String toString = this.query.toString();
        if (!toString.equals(this.fragment.query)) {
            if (TextUtils.isEmpty(this.query)) {
                this.fragment.query = this.query.toString();
                this.fragment.selectedEmojis = null;
                StickerSearchDialogFragment.applyFilter(this.fragment);
                return;
            }

            String query = this.query.toString();
            // While the emoji search is not ready, query is left unchanged, so a later run with
            // the same text still searches.
            if (this.fragment.emojiSearch.ready) {
                this.fragment.noResultsView.setVisibility(View.GONE);
                this.fragment.emojiSearch.search(query).setCallback(this.fragment);
                this.fragment.query = query;
            }
        }
    }

    DelayedStickerSearch(StickerSearchDialogFragment fragment, CharSequence query) {
        this.fragment = fragment;
        this.query = query;
    }
}
