/*
 * Holds only the callback interfaces of the confirm-with-check-box and cancellable progress
 * dialogs; the class cannot be instantiated.
 */
package com.lanvedor.util;

/** The callbacks of the app's small confirm and progress dialogs. */
public final class DialogHelper {
    private DialogHelper() {
    }

    /** A confirm dialog with a check box: which button, and whether the box was ticked. */
    public interface CheckBoxDialogCallback {
        void onResult(boolean confirmed, boolean checked);
    }

    /** Told when the task behind a progress dialog was cancelled. */
    public interface CancelListener {
        void onCancelled();
    }
}
