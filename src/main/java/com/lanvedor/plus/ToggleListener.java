/*
 * Forwards a compound button's checked changes to a ThemeCallbacks: checking calls onEnabled and
 * unchecking calls onDisabled, once per change event.
 */
package com.lanvedor.plus;

import android.widget.CompoundButton;

final class ToggleListener implements CompoundButton.OnCheckedChangeListener {

	private final ThemeCallbacks callback;

	ToggleListener(final ThemeCallbacks c) {
		this.callback = c;
	}


	@Override
	public final void onCheckedChanged(
			final CompoundButton buttonView, final boolean isChecked) {

		if (isChecked) {

			this.callback.onEnabled();

		} else {

			this.callback.onDisabled();

		}
	}

}
