/*
 * Shows a dialog whose text is stored in the fragment's arguments, so the text survives the
 * fragment being recreated.
 */
package com.NorviLin;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/** Explains a business's verification level: the given message and an OK button. */
public class VerifiedBusinessInfoDialogFragment extends DialogFragment {
    /**
     * The factory keeps the message in the arguments bundle rather than a field, so it is still
     * there when the system rebuilds the fragment.
     */
    public static VerifiedBusinessInfoDialogFragment a(String message) {
        VerifiedBusinessInfoDialogFragment fragment = new VerifiedBusinessInfoDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null button listener means OK only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
