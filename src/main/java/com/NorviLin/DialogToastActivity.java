/*
 * Gives screens one set of dialog and notice calls, and registers the resumed screen with
 * MessageWorker so background work can reach it. All fragment dialogs go through
 * showDialogFragment, which drops the request once the screen has ended or saved its state. The
 * message variants resolve resources to text and show a MessageDialogFragment under the shared
 * dialog tag. A single ProgressDialog is kept in progressDialog, replaced on each show and
 * dismissed on destroy.
 */
package com.NorviLin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.lanvedor.util.Log;

/**
 * The app's activity base for dialogs and notices (an AppCompat activity): dialog fragments,
 * message dialogs, one progress dialog and toasts. While resumed it is the app's DialogHost
 * (MessageWorker.dialogHost); once it has ended it shows no more dialogs.
 */
public class DialogToastActivity extends AppCompatActivity implements DialogHost {
    private static final String DIALOG_TAG = "dialog";
    ProgressDialog progressDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // Each resumed screen takes over as host, replacing whichever screen was set.
        MessageWorker.getInstance().dialogHost = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageWorker worker = MessageWorker.getInstance();
        // The host is cleared only if it is still this screen, so a host already set by another
        // screen is not wiped.
        if (worker.dialogHost == this) {
            worker.dialogHost = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, since a dialog still showing when the activity goes
        // would leak its window.
        dismissProgressDialog();
        super.onDestroy();
    }

    /** True once the screen is finishing or destroyed. */
    public boolean isEnded() {
        return isFinishing() || isDestroyed();
    }

    public void showDialogFragment(DialogFragment dialog) {
        showDialogFragment(dialog, DIALOG_TAG);
    }

    public void showDialogFragment(DialogFragment dialog, String tag) {
        // Showing after the state is saved would commit a fragment transaction the fragment
        // manager rejects, so the dialog is dropped instead; a null tag falls back to the shared
        // tag.
        if (!isEnded() && !getSupportFragmentManager().isStateSaved()) {
            dialog.show(getSupportFragmentManager(), tag == null ? DIALOG_TAG : tag);
        }
    }

    public void a(DialogFragment dialog, String tag) {
        showDialogFragment(dialog, tag);
    }

    @Override
    public void showDialog(DialogFragment dialog) {
        showDialogFragment(dialog);
    }

    @Override
    public void showMessage(int messageId) {
        showMessage(getString(messageId));
    }

    /** Shows the text in a dialog with an OK button. */
    public void showMessage(CharSequence message) {
        showDialogFragment(MessageDialogFragment.newInstance(message));
    }

    @Override
    public void showMessageWithCount(int id, int count) {
        // count both picks the plural form and fills the format, e.g. 3 selects the form for 3 and
        // puts 3 into it.
        showMessage(getResources().getQuantityString(id, count, count));
    }

    @Override
    public void showFormattedMessage(int id, int count, Object... args) {
        // Here count only picks the plural form; args fill the format.
        showMessage(getResources().getQuantityString(id, count, args));
    }

    @Deprecated
    @Override
    public void showLegacyMessage(String message) {
        showMessage(message);
    }

    @Override
    public void showNotice(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean isDialogShowing() {
        // Only dialogs under the shared tag count, so one shown with another tag is not seen.
        return getSupportFragmentManager().findFragmentByTag(DIALOG_TAG) != null;
    }

    @Override
    public void onDialogDismissed() {
        Log.i(getClass().getSimpleName() + "/dialog-dismissed");
    }

    public void showProgressDialog(int messageId) {
        showProgress(0, messageId);
    }

    /** Shows the screen's one progress dialog, replacing any other; titleId 0 means no title. */
    public void showProgress(int titleId, int messageId) {
        // Any earlier progress dialog is closed first, so at most one is kept.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        if (titleId != 0) {
            progressDialog.setTitle(titleId);
        }
        progressDialog.setMessage(getString(messageId));
        progressDialog.setIndeterminate(true);
        // It cannot be cancelled by the user, so only dismissProgressDialog or hideProgress closes
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public void hideProgress() {
        dismissProgressDialog();
    }

    /** A message with an OK button that closes it. */
    public static class MessageDialogFragment extends DialogFragment {
        public static MessageDialogFragment newInstance(CharSequence message) {
            MessageDialogFragment fragment = new MessageDialogFragment();
            Bundle args = new Bundle();
            args.putCharSequence("message", message);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireActivity()).setMessage(getArguments().getCharSequence("message"))
                    .setPositiveButton(R.string.ok, new MessageDialogDismissListener(this)).create();
        }
    }
}
