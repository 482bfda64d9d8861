/*
 * A plain ProgressBar subclass with only the layout-inflation constructor, so it is built from XML
 * layouts.
 */
package com.NorviLin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The round transfer progress of an own status being sent. */
public class CircularProgressBar extends ProgressBar {
    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
