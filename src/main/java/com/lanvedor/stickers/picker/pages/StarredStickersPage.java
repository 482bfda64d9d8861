/*
 * Displays the repository's starred stickers. The repository reads from disk on each call, so
 * refresh and needsRefresh each read the starred file again.
 */
package com.lanvedor.stickers.picker.pages;

import android.content.Context;
import android.view.LayoutInflater;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;
import com.lanvedor.stickers.Sticker;
import com.lanvedor.stickers.StickerRepository;
import com.lanvedor.stickers.StickerSelectionListener;
import com.lanvedor.stickers.StickerSettings;

import java.util.List;

/** The starred stickers, read from the repository on each refresh. */
public final class StarredStickersPage extends StickerPage {
    private final StickerRepository repository;
    public List<Sticker> stickers;

    public StarredStickersPage(Context context, StringResources strings, StickerRepository repository, LayoutInflater inflater, StickerSettings settings, StickerSelectionListener listener, int itemSize) {
        // No loader is given, so the shared loader is used.
        super(context, inflater, strings, null, settings, listener, itemSize);
        this.repository = repository;
        // Filling the adapter here means a view created later starts with the current list.
        refresh();
    }

    @Override
    public String getPageId() {
        return "starred";
    }

    @Override
    public String getTitle() {
        return "\u2605";
    }

    @Override
    protected String getEmptyText() {
        return strings.getString(R.string.sticker_picker_no_favorited_stickers);
    }

    @Override
    public void refresh() {
        stickers = repository.getStarredStickers();
        showStickers(stickers);
    }

    public boolean needsRefresh() {
        // Returns true when the ids or their order differ from what was last shown, e.g. after a
        // sticker is starred or its file is removed.
        return !ids(repository.getStarredStickers()).equals(ids(stickers));
    }
}
