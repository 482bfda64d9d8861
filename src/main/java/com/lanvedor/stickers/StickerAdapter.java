/*
 * Binds a list of stickers to a RecyclerView grid. Each cell is a StickerView whose height comes
 * from the sticker_picker_item dimension. Binding a cell clears its old image, asks the
 * StickerLoader to decode the sticker at that square size, and sets a click listener that passes
 * the sticker to the StickerSearchCallback.
 */
package com.lanvedor.stickers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;

import java.util.List;

/** Grid of sticker cells; a tap hands the sticker to the listener. */
public final class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Sticker> stickers;
    private final Context context;
    private final StickerLoader loader;
    private final StringResources strings;
    private final StickerSearchCallback listener;
    private final int itemSize;

    public StickerAdapter(List<Sticker> stickers, Context context, StickerLoader loader, StringResources strings, StickerSearchCallback listener) {
        this.stickers = stickers;
        this.context = context;
        this.loader = loader;
        this.strings = strings;
        this.listener = listener;
        this.itemSize = context.getResources().getDimensionPixelSize(R.dimen.sticker_picker_item);
    }

    /**
     * This only swaps the list: the caller must also send a RecyclerView change notification for
     * the grid to redraw.
     */
    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return stickers == null ? 0 : stickers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StickerView view = new StickerView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
        view.setContentDescription(strings.getString(R.string.sticker_message_content_description));
        // The subclass is empty because ViewHolder is abstract and the cell needs no extra fields.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Sticker sticker = stickers.get(position);
        StickerView view = (StickerView) holder.itemView;
        // Clearing the image first stops a recycled cell from showing the previous sticker when
        // loading fails or no loader is set.
        view.setImageDrawable(null);
        if (loader != null) {
            loader.loadSticker(sticker, view, itemSize, itemSize);
        }
        view.setOnClickListener(v -> listener.onStickerSelected(sticker));
    }
}
