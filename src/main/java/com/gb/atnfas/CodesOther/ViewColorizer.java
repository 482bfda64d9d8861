/*
 * Recolors a bar's title text and its action icons with a colour stored under one preference key,
 * but only when a separate boolean preference is on. The constructor keeps the HomeActivity, the
 * bar's ViewGroup and the two key names, and run does the work, so the recoloring can be queued as
 * a Runnable.
 */
package com.gb.atnfas.CodesOther;

import android.graphics.PorterDuff;
import android.support.v7.widget.ActionMenuView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorviLin.HomeActivity;
import com.gb.atnfas.GB;

public class ViewColorizer implements Runnable {

	private final HomeActivity activity;
	ViewGroup viewGroup;
	String strColor;
	String strCheck;

	public ViewColorizer(HomeActivity activity, ViewGroup viewGroup,
			String strColor, String strCheck) {
		this.activity = activity;

		this.viewGroup = viewGroup;
		this.strColor = strColor;
		this.strCheck = strCheck;
	}

	@Override
	public void run() {
		try {
			ActionMenuView hs;

			// The icon container is the second child, or else the third
			if ((viewGroup.getChildAt(1) instanceof ActionMenuView)) {
				hs = (ActionMenuView) viewGroup.getChildAt(1);
			} else {
				hs = (ActionMenuView) viewGroup.getChildAt(2);
			}

			if (viewGroup.getChildAt(0) instanceof TextView) {
				if (GB.getBool(activity, strCheck)) {
					TextView childView = (TextView) viewGroup.getChildAt(0);
					childView.setTextColor(GB.getIntfromKey(activity, strColor));
				}
			}

			for (int i = 0; i < hs.getChildCount(); i++) {
				if (hs.getChildAt(i) instanceof ImageView) {
					ImageView img = (ImageView) hs.getChildAt(i);
					if (GB.getBool(activity, strCheck)) {
						// SRC_IN paints the colour over each icon while keeping its alpha, so the
						// icon shapes stay intact.
						img.setColorFilter(GB.getIntfromKey(activity, strColor),
								PorterDuff.Mode.SRC_IN);
					}
				}

			}

		} catch (Exception e) {
		}

	}
}
