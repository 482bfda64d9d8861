/*
 * Displays a pack from another app. When needsValidation is set, the next update checks that each
 * sticker file still exists before showing it.
 */
package com.lanvedor.stickers.picker.pages;

import android.content.Context;
import android.view.LayoutInflater;

import com.NorviLin.core.locale.StringResources;
import com.lanvedor.stickers.Sticker;
import com.lanvedor.stickers.StickerPack;
import com.lanvedor.stickers.StickerRepository;
import com.lanvedor.stickers.StickerSelectionListener;
import com.lanvedor.stickers.StickerSettings;
import com.lanvedor.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A pack added by another app; until validated, stickers whose files that app removed are left out. */
public final class ThirdPartyPackPage extends StickerPackPage {
    /**
     * Set from outside; update clears it after one check.
     */
    public boolean needsValidation;

    public ThirdPartyPackPage(Context context, LayoutInflater inflater, StringResources strings, StickerRepository repository, StickerSettings settings, StickerSelectionListener listener, int itemSize, StickerPack pack) {
        super(context, inflater, strings, repository, settings, listener, itemSize, pack);
    }

    @Override
    public void update() {
        if (!needsValidation) {
            super.update();
            return;
        }
        List<Sticker> present = new ArrayList<>();
        for (Sticker sticker : pack.stickers) {
            // A sticker with no file path is treated as missing.
            if (sticker.filePath != null && new File(sticker.filePath).isFile()) {
                present.add(sticker);
            }
        }
        if (present.size() != pack.stickers.size()) {
            // Logs how many stickers were dropped, e.g. 10 listed and 7 present logs 3.
            Log.w("stickerpicker/third-party/missing " + pack.id + " " + (pack.stickers.size() - present.size()));
        }
        // Cleared before the stickers are shown, so later updates go through the parent and show
        // pack.stickers in full.
        needsValidation = false;
        showStickers(present);
    }
}
