/*
 * Holds the state that a picker and its search dialog share: the host, the open fragment,
 * visibility flags, the sticker list and the GIF searcher. Selections from the dialog arrive here
 * and go on to whichever GIF or sticker listener is set; when none is set, they are dropped.
 */
package com.NorviLin.picker.search;

import com.NorviLin.gif_search.GifItem;
import com.NorviLin.gif_search.GifSearchProvider2;
import com.NorviLin.gif_search.GifSelectionListener;
import com.NorviLin.picker.PickerDialogListener;
import com.lanvedor.stickers.Sticker;
import com.lanvedor.stickers.StickerSearchCallback;

import java.util.List;

/**
 * State shared between a picker and its search dialog fragment. Forwards the selected
 * GIFs and stickers to the registered listeners.
 */
public final class PickerSearchState implements StickerSearchCallback, GifSelectionListener {
    public PickerDialogListener host;
    public PickerSearchDialogFragment fragment;

    public boolean shown;
    public boolean active;
    public List<Sticker> stickers;
    public GifSearchProvider2 searcher;
    public StickerSearchCallback stickerListener;
    public GifSelectionListener gifListener;

    public PickerSearchState(PickerDialogListener host, GifSearchProvider2 searcher) {
        this.host = host;
        this.searcher = searcher;
        // The searcher must be non-null here, because the state registers itself as its search
        // listener.
        this.searcher.searchListener = this;
    }

    @Override
    public final void onGifSelected(GifItem gif) {
        if (gifListener != null) {
            gifListener.onGifSelected(gif);
        }
    }

    @Override
    public final void onStickerSelected(Sticker sticker) {
        if (stickerListener != null) {
            stickerListener.onStickerSelected(sticker);
        }
    }
}
