/*
 * Thin wrappers over Activity's managed dialog calls: show skips a finishing screen, and dismiss
 * logs an unknown id instead of throwing.
 */
package com.NorviLin;

import android.app.Activity;

import com.lanvedor.util.Log;

/** The screens' numbered dialogs (Activity.onCreateDialog): shown, hidden or dropped by id, never on a finishing screen. */
public final class ActivityDialogs {
    private ActivityDialogs() {
    }

    public static void showDialog(Activity activity, int id) {
        if (!activity.isFinishing()) {
            activity.showDialog(id);
        }
    }

    /** Hides the dialog; one that was never shown is logged. */
    public static void dismissDialog(Activity activity, int id) {
        try {
            activity.dismissDialog(id);
        } catch (IllegalArgumentException e) {
            Log.w("dialogs/dismiss-not-shown " + id);
        }
    }

    /**
     * Unlike dismiss, this drops the kept dialog, so the next show builds it again through
     * onCreateDialog.
     */
    public static void removeDialog(Activity activity, int id) {
        activity.removeDialog(id);
    }
}
