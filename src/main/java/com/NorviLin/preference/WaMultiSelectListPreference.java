/*
 * Keeps one boolean per entry in checked and shows the names of the checked entries as the
 * summary. The dialog works on a copy, pending, so Cancel leaves checked as it was. On OK, the
 * entry values whose pending flag is set go to the change listener as a CharSequence[]. Only if
 * the listener accepts them are they copied back through setChecked, which also rebuilds the
 * summary. setChecked must be called before the dialog first opens, because onPrepareDialogBuilder
 * clones checked.
 */
package com.NorviLin.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * A list with check boxes: the dialog's entries come from the XML, and OK hands the checked
 * entry values to the change listener as a CharSequence[]. The owner keeps the value.
 */
public class WaMultiSelectListPreference extends ListPreference {
    /**
     * Index-aligned with getEntries() and getEntryValues(); it holds the last state given by the
     * owner or accepted by the listener.
     */
    private boolean[] checked;
    private boolean[] pending;

    public WaMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Copies the array, so later changes to the caller's array have no effect; it must hold at
     * least as many flags as there are entries. Example: entries A, B, C with {true, false, true}
     * give the summary "A, C".
     */
    public void setChecked(boolean[] checked) {
        this.checked = checked.clone();
        StringBuilder summary = new StringBuilder();
        CharSequence[] entries = getEntries();
        for (int i = 0; i < entries.length; i++) {
            if (checked[i]) {
                // The separator is added only before the second and later names, so the summary
                // never starts with a comma.
                summary.append(summary.length() == 0 ? "" : ", ").append(entries[i]);
            }
        }
        // With nothing checked, the summary is the settings_autodownload_none string rather than
        // an empty text.
        setSummary(summary.length() == 0 ? getContext().getString(com.NorviLin.R.string.settings_autodownload_none) : summary);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // A fresh copy is made each time the dialog opens, so ticks from a cancelled dialog do not
        // carry over to the next one.
        pending = checked.clone();
        // The dialog writes each tick straight into pending through this listener.
        builder.setMultiChoiceItems(getEntries(), pending, (dialog, which, isChecked) -> pending[which] = isChecked);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (!positiveResult) {
            return;
        }
        // Example: pending {false, true, true} against entry values x, y, z hands [y, z] to the
        // listener.
        ArrayList<CharSequence> values = new ArrayList<>();
        CharSequence[] entryValues = getEntryValues();
        for (int i = 0; i < entryValues.length; i++) {
            if (pending[i]) {
                values.add(entryValues[i]);
            }
        }
        // A listener that returns false vetoes the change, and checked and the summary stay as
        // before.
        if (callChangeListener(values.toArray(new CharSequence[0]))) {
            setChecked(pending);
        }
    }
}
