/*
 * Builds the feedback screen in code and routes its submit. A popup menu over the reason button
 * sets reason to the picked item's position, and the comments field gives the text. submitFeedback
 * either shows ChangeNumberMessageDialogFragment for reason 0 or opens DeleteAccountConfirmation
 * with the reason and comments as extras. Whether the popup was open is saved with the instance
 * state and read back in onCreate, and onResume posts a runnable to the reason button after each
 * resume.
 */
package com.NorviLin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanvedor.util.Log;

/**
 * Why the account goes: a reason picked from a popup (reason 0, a new number, offers changing
 * the number instead) and comments, then the confirmation (extras deleteReason, additionalComments).
 */
public class DeleteAccountFeedback extends DialogToastActivity {
    PopupMenu popup;
    /**
     * Set when the popup is opened, and kept across recreation through the saved state under
     * popupShowing.
     */
    boolean popupShowing;
    /**
     * Stays -1 until a reason is picked, and submitting without one passes -1 on.
     */
    private int reason = -1;
    private Button reasonButton;
    private EditText comments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_delete_account);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        reasonButton = new Button(this);
        reasonButton.setText(R.string.delete_account_reason_instructions);
        layout.addView(reasonButton);
        comments = new EditText(this);
        comments.setHint(R.string.delete_account_additional_comments_hint);
        layout.addView(comments);
        Button submit = new Button(this);
        submit.setText(R.string.settings_delete_account);
        submit.setOnClickListener(new DeleteAccountFeedbackSubmitListener(this));
        layout.addView(submit);
        Button cancel = new Button(this);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new DeleteAccountFeedbackCancelListener(this));
        layout.addView(cancel);
        setContentView(layout);

        String[] reasons = getResources().getStringArray(R.array.delete_account_reasons);
        popup = new PopupMenu(this, reasonButton, Gravity.NO_GRAVITY, android.support.v7.appcompat.R.attr.popupMenuStyle, 0);
        for (int i = 0; i < reasons.length; i++) {
            // Each item's id and order are its index in the reasons array, so the picked reason is
            // that index, e.g. the third string gives 2.
            popup.getMenu().add(0, i, i, reasons[i]);
        }
        popup.setOnMenuItemClickListener(item -> {
            reason = item.getItemId();
            reasonButton.setText(item.getTitle());
            return true;
        });
        popup.setOnDismissListener(new DeleteAccountFeedbackDismissListener(this));
        reasonButton.setOnClickListener(view -> {
            popupShowing = true;
            popup.show();
        });
        // Read last, after the popup and its listeners exist; false on a fresh start.
        popupShowing = savedInstanceState != null && savedInstanceState.getBoolean("popupShowing");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // post queues the runnable on the UI thread, so it runs after the current pass of the
        // message queue rather than inside onResume.
        reasonButton.post(new DeleteAccountFeedbackRunnable(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("popupShowing", popupShowing);
    }

    void cancelFeedback() {
        Log.i("delete-account-feedback/cancel");
        finish();
    }

    void submitFeedback() {
        // Comments are trimmed, and an empty result is still passed on as an empty string.
        String text = comments.getText().toString().trim();
        Log.i("delete-account-feedback/submit reason=" + reason);
        // Reason 0 first offers changing the number. The dialog carries the reason and text so
        // that its delete button can still open the confirmation.
        if (reason == 0) {
            showDialogFragment(ChangeNumberMessageDialogFragment.newInstance(reason, text));
        } else {
            startActivity(new Intent(this, DeleteAccountConfirmation.class).putExtra("deleteReason", reason).putExtra("additionalComments", text));
        }
    }

    /** Offers changing the number instead of deleting the account. */
    public static class ChangeNumberMessageDialogFragment extends DialogFragment {
        /**
         * Reason and comments are kept in the fragment's arguments so they survive the fragment
         * being recreated.
         */
        static ChangeNumberMessageDialogFragment newInstance(int deleteReason, String comments) {
            ChangeNumberMessageDialogFragment fragment = new ChangeNumberMessageDialogFragment();
            Bundle args = new Bundle();
            args.putInt("deleteReason", deleteReason);
            args.putString("additionalComments", comments);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            return new AlertDialog.Builder(getActivity()).setMessage(R.string.delete_account_change_number_dialog_prompt)
                    .setPositiveButton(R.string.settings_change_number, new ChangeNumberDialogClickListener(this))
                    .setNegativeButton(R.string.settings_delete_account,
                            new DeleteAccountConfirmationIntentListener(this, args.getInt("deleteReason"), args.getString("additionalComments")))
                    .create();
        }
    }
}
