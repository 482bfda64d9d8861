/*
 * A dialog preference whose view is a slider. The stored int is kept in value, persisted and shown
 * as the summary, and is only replaced when the dialog is confirmed.
 */
package com.lanvedor.plus;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/** An int setting from 0 to android:max, chosen on a slider; the summary shows the value. */
public class SeekBarPreference extends DialogPreference {

    private final int max;
    private int value;
    private SeekBar bar;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:max from the XML and uses 100 when it is absent.
        max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads android:defaultValue, using 0 when it is not an int.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        // On restore the persisted int is read, with the current field (0 on first use) as the
        // fallback; otherwise the XML default is used and also saved.
        setValue(restore ? getPersistedInt(value) : (Integer) defaultValue);
    }

    @Override
    protected View onCreateDialogView() {
        // A new slider is made each time the dialog opens and starts at the stored value.
        bar = new SeekBar(getContext());
        bar.setMax(max);
        bar.setProgress(value);
        return bar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Only OK applies the change, and only if the change listener accepts the new value.
        if (positiveResult && callChangeListener(bar.getProgress())) {
            setValue(bar.getProgress());
        }
    }

    /**
     * Stores, persists and displays the value in one step so the three never disagree.
     */
    void setValue(int v) {
        value = v;
        persistInt(v);
        setSummary(String.valueOf(v));
    }
}
