/*
 * Shows a sticker list handed in from outside for one reaction category chosen by flag. The page
 * keeps the last list so refresh can redisplay it without reloading.
 */
package com.lanvedor.stickers.picker.pages;

import android.content.Context;
import android.view.LayoutInflater;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;
import com.lanvedor.stickers.Sticker;
import com.lanvedor.stickers.StickerSelectionListener;
import com.lanvedor.stickers.StickerSettings;

import java.util.List;

/** The installed stickers of one reaction category (flag 1 love, 2 lol, 4 wow, 8 sad). */
public final class EmojiCategoryPage extends StickerPage {
    private final int flag;
    private List<Sticker> stickers;

    public EmojiCategoryPage(int flag, Context context, LayoutInflater inflater, StringResources strings, StickerSettings settings, StickerSelectionListener listener, int itemSize) {
        // No loader is passed, so StickerPage falls back to its shared loader.
        super(context, inflater, strings, null, settings, listener, itemSize);
        this.flag = flag;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
        showStickers(stickers);
    }

    @Override
    public String getPageId() {
        // The id is emoji_ plus the flag, e.g. emoji_4, so each category page gets its own tag.
        return "emoji_" + flag;
    }

    @Override
    public String getTitle() {
        // Flag 8, and any other value not listed, falls to the default title.
        switch (flag) {
            case 1:
                return "\u2764";
            case 2:
                // Code points above the 16-bit range become a surrogate pair of two chars through
                // Character.toChars.
                return new String(Character.toChars(128514));
            case 4:
                return new String(Character.toChars(128558));
            default:
                return new String(Character.toChars(128546));
        }
    }

    @Override
    protected String getEmptyText() {
        return strings.getString(R.string.sticker_picker_no_reaction_stickers);
    }

    @Override
    public void refresh() {
        showStickers(stickers);
    }
}
