/*
 * When inflated, reads a typed array of drawable ids from the entryImages attribute. It replaces
 * the list dialog's items with an IconChoiceAdapter that pairs each entry with its image. Picking
 * an item saves its entry value and closes the dialog at once.
 */
package com.lanvedor.plus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.NorviLin.R;

/** A list preference whose choices show an image each, from the array in app:entryImages. */
public class ImageListPreference extends ListPreference {

    private final int[] images;

    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        // The images array is indexed like the entries, so it must list one drawable per entry, in
        // the same order.
        TypedArray list = context.getResources().obtainTypedArray(a.getResourceId(R.styleable.ImageListPreference_entryImages, 0));
        images = new int[list.length()];
        for (int i = 0; i < images.length; i++) {
            images[i] = list.getResourceId(i, 0);
        }
        list.recycle();
        a.recycle();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // This is -1 when the current value is not among the entry values, which leaves no row
        // checked.
        int selected = findIndexOfValue(getValue());
        builder.setSingleChoiceItems(new IconChoiceAdapter(getContext(), getEntries(), images, selected), selected, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // Only item taps have a non-negative which; button presses use negative constants and are
        // handled by super alone.
        if (which >= 0) {
            String value = getEntryValues()[which].toString();
            // callChangeListener lets a listener veto the value. If it does, the dialog still
            // closes but nothing is saved.
            if (callChangeListener(value)) {
                setValue(value);
            }
            dialog.dismiss();
        }
    }
}
