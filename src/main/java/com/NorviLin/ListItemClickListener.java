/*
 * Bridges the list's item clicks to the picker: only the tapped row's view is passed on, so
 * onRowClick must work out the contact from that view.
 */
package com.NorviLin;

import android.view.View;
import android.widget.AdapterView;

/** A tap on a picker row picks or unpicks its contact. */
final class ListItemClickListener implements AdapterView.OnItemClickListener {
    private final MultipleContactPicker picker;

    ListItemClickListener(MultipleContactPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        picker.onRowClick(view);
    }
}
