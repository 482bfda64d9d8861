/*
 * Builds rows for a single-choice list in which each row shows an icon next to a checkable label.
 * Labels come from the array handed to ArrayAdapter. Icons come from a parallel array of drawable
 * resource ids indexed by the same position. The row at the given selected index starts checked.
 */
package com.lanvedor.plus;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.NorviLin.R;

public final class IconChoiceAdapter extends ArrayAdapter {
	private int selectedIndex = 0;
	private int[] iconIds = null;

	public IconChoiceAdapter(final Context context,
			final CharSequence[] textLabels, final int[] iconIds,
			final int selectedIndex) {
		super(context, R.layout.row_with_icon, textLabels);
		this.selectedIndex = selectedIndex;
		this.iconIds = iconIds;

	}

	@Override
	public final View getView(final int position, View convertView,
			final ViewGroup parent) {

		// The context must be an Activity, because its inflater is used. A new row is inflated on
		// every call, so convertView is never reused.
		final LayoutInflater inflater = ((Activity) this.getContext())
				.getLayoutInflater();
		final View rowLayout = inflater.inflate(R.layout.row_with_icon, parent,
				false);

		final ImageView iconImg = (ImageView) rowLayout
				.findViewById(R.id.icon);
		// iconIds needs at least as many entries as there are labels, or this indexing throws. The
		// id is also kept as the view's tag.
		iconImg.setImageResource(iconIds[position]);
		iconImg.setTag(iconIds[position]);
		final CheckedTextView checkedTextView = (CheckedTextView) rowLayout
				.findViewById(R.id.checkbox);

		checkedTextView.setText((CharSequence) this.getItem(position));
		// Only the initially selected row is set checked here. Every other row keeps the layout's
		// default state.
		if (position == selectedIndex) {
			checkedTextView.setChecked(true); // Initialize with selected item.
		}
		return rowLayout;
	}
}
