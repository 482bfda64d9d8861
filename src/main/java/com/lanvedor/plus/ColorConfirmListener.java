/*
 * Handles the confirm click for ColorSelectorActivity: reports the activity's selected color to
 * the activity's color listener, then returns the same color as the "resultcolor" extra with
 * RESULT_OK and finishes the activity.
 */
package com.lanvedor.plus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ColorConfirmListener implements View.OnClickListener {

	final ColorSelectorActivity activity;
	
	ColorConfirmListener(ColorSelectorActivity activity) {
		this.activity = activity; 
	}
	
	@Override
	public final void onClick(View view) {
		if (ColorSelectorActivity.getColorPicker(activity) != null) {
			ColorSelectorActivity.getColorPicker(activity);
			ColorSelectorActivity.getSelectedColor(activity);
		}

		ColorSelectorActivity.getColorListener(activity).onColorSelected(ColorSelectorActivity.getSelectedColor(activity));

		Intent intent = new Intent();
		intent.putExtra("resultcolor", ColorSelectorActivity.getSelectedColor(activity));
		
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
