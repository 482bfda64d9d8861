/*
 * Displays the loader's recent stickers and rereads them on every refresh; needsRefresh lets a
 * caller skip redrawing when the id list is unchanged. The hasPacks flag, set from outside,
 * chooses both the empty text and whether tapping that text opens the sticker store.
 */
package com.lanvedor.stickers.picker.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;
import com.lanvedor.stickers.Sticker;
import com.lanvedor.stickers.StickerLoader;
import com.lanvedor.stickers.StickerSelectionListener;
import com.lanvedor.stickers.StickerSettings;
import com.lanvedor.stickers.picker.StickerPicker;

import java.util.List;

/**
 * The recently sent stickers, most used first. With no packs installed its empty text invites the
 * user to the sticker store, which a tap on it opens.
 */
public final class RecentStickersPage extends StickerPage {
    private final StickerLoader loader;
    private final StickerPicker picker;
    /**
     * False until set, so a fresh page shows the store invitation. A change shows at the next
     * refresh, when the empty text is read again.
     */
    public boolean hasPacks;
    private List<Sticker> stickers;

    public RecentStickersPage(Context context, LayoutInflater inflater, StickerLoader loader, StringResources strings, StickerPicker picker, StickerSettings settings, StickerSelectionListener listener, int itemSize) {
        // The same loader also feeds the grid's adapter through StickerPage.
        super(context, inflater, strings, loader, settings, listener, itemSize);
        this.loader = loader;
        this.picker = picker;
        // Loading in the constructor fills the adapter before any view exists; the empty view is
        // brought up to date once createView runs.
        refresh();
    }

    @Override
    public String getPageId() {
        return "recents";
    }

    @Override
    public String getTitle() {
        return new String(Character.toChars(128338));
    }

    @Override
    protected String getEmptyText() {
        return strings.getString(hasPacks ? R.string.sticker_picker_no_sent_stickers : R.string.sticker_picker_no_recent_no_installed);
    }

    @Override
    public View createView(ViewGroup parent, int pagePosition) {
        View view = super.createView(parent, pagePosition);
        // The listener checks hasPacks at tap time, so it follows later changes to the flag.
        view.findViewById(R.id.no_results).setOnClickListener(v -> {
            if (!hasPacks) {
                picker.openStickerStore();
            }
        });
        return view;
    }

    @Override
    public void refresh() {
        stickers = loader.getRecentStickers();
        showStickers(stickers);
    }

    public boolean needsRefresh() {
        // Lists are compared by id and by order, so a reordering of the same stickers also counts
        // as a change.
        return !ids(loader.getRecentStickers()).equals(ids(stickers));
    }
}
