/*
 * A settings row that, when tapped, passes its context to GB.SavaDataAppToSd; it has no other
 * behavior.
 */
package com.gb.atnfas;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class CopyDataPref extends Preference implements Preference.OnPreferenceClickListener {


    public CopyDataPref(Context context) {
        super(context);
        init();
    }
    public CopyDataPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public CopyDataPref(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public void init(){
        // The preference listens to its own clicks.
        setOnPreferenceClickListener(this);

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        GB.SavaDataAppToSd(getContext());
        // Returning false means the click is not treated as fully handled by this listener.
        return false;
    }
}
