/*
 * Looks up the name, photo and remove views once when the holder is made, so binding only sets
 * them; the row layout must contain all three ids, or the fields are null.
 */
package com.NorviLin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** One picked contact in the picker's strip: photo, short name and a remove mark. */
final class SelectedItemHolder extends RecyclerView.ViewHolder {
    final TextView nameView;
    final ImageView photoView;
    final View removeView;

    SelectedItemHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.selected_contact_name);
        photoView = (ImageView) itemView.findViewById(R.id.contact_photo);
        removeView = itemView.findViewById(R.id.selected_contact_remove);
    }
}
