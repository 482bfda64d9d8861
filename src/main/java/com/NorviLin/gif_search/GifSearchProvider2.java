/*
 * Holds a sticker loader and a mutable searchListener. cancel clears the shown flag and the
 * sticker results on that state, and does nothing when no state has been set.
 */
package com.NorviLin.gif_search;

import com.NorviLin.picker.search.PickerSearchState;
import com.lanvedor.stickers.StickerLoader;

/**
 * The picker's end of a search sheet: gives the sheet the sticker loader for its results and holds the
 * search state that picks are sent to.
 */
public final class GifSearchProvider2 {
    /**
     * Public and assignable. It may be null, which cancel tolerates.
     */
    public PickerSearchState searchListener;
    public final StickerLoader stickerLoader;

    public GifSearchProvider2(StickerLoader stickerLoader) {
        this.stickerLoader = stickerLoader;
    }

    /** Ends a shown search: its sticker results are dropped and the state is no longer shown. */
    public void cancel() {
        if (searchListener != null) {
            searchListener.shown = false;
            searchListener.stickers = null;
        }
    }
}
