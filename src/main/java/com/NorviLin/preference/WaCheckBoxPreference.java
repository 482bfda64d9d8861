/*
 * A settings check box that adds nothing to CheckBoxPreference beyond the constructor used when
 * inflating from XML.
 */
package com.NorviLin.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/** The app's check box row in its settings screens. */
public class WaCheckBoxPreference extends CheckBoxPreference {
    public WaCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
