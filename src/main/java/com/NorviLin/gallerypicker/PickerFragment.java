/*
 * Callbacks the gallery grid makes on taps and long presses, plus a query for an item's picked
 * state.
 */
package com.NorviLin.gallerypicker;

import android.view.View;

/** What a tap or a long press on a gallery item does, and whether the item is picked. */
public interface PickerFragment {
    void onItemClicked(ThumbnailSource item, View view);

    void onItemLongClicked(ThumbnailSource item);

    boolean isItemPicked(ThumbnailSource item);
}
