/*
 * Forces vertical stacking after the XML attributes are applied, so an orientation given in the
 * layout is overridden.
 */
package com.NorviLin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A card of the contact info screen: its rows stacked vertically on a plain background. */
public class InfoCard extends LinearLayout {
    public InfoCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
