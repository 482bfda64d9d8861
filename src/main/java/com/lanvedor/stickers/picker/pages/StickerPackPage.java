/*
 * Displays a single pack's stickers, taken from the pack object on each update, so replacing pack
 * or its stickers and then calling update shows the new state. When the list is empty, the text
 * depends on whether the pack is downloading or queued.
 */
package com.lanvedor.stickers.picker.pages;

import android.content.Context;
import android.view.LayoutInflater;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;
import com.lanvedor.stickers.StickerPack;
import com.lanvedor.stickers.StickerRepository;
import com.lanvedor.stickers.StickerSelectionListener;
import com.lanvedor.stickers.StickerSettings;

/** The stickers of one pack; while the pack is queued for download the page shows its place instead. */
public class StickerPackPage extends StickerPage {
    public StickerPack pack;
    /** The pack's place in the download queue, -1 when not queued. */
    public int position = -1;

    public StickerPackPage(Context context, LayoutInflater inflater, StringResources strings, StickerRepository repository, StickerSettings settings, StickerSelectionListener listener, int itemSize, StickerPack pack) {
        super(context, inflater, strings, null, settings, listener, itemSize);
        this.pack = pack;
        // Only the adapter is filled here, without a notify, because no grid exists yet;
        // createView picks up the list.
        getStickerAdapter().setStickers(pack.stickers);
    }

    @Override
    public String getPageId() {
        return pack.id;
    }

    @Override
    public String getTitle() {
        return pack.name;
    }

    @Override
    protected String getEmptyText() {
        // Position 0 is a valid queue place, so only negative values count as not queued.
        if (pack.isDownloading || position >= 0) {
            return strings.getString(R.string.sticker_pack_downloading_with_name, pack.name);
        }
        return strings.getString(R.string.sticker_picker_no_stickers);
    }

    /** Shows the pack's current stickers or download state. */
    public void update() {
        showStickers(pack.stickers);
    }

    @Override
    public void refresh() {
        // Delegates to update, so a subclass that overrides update also changes what refresh does.
        update();
    }
}
