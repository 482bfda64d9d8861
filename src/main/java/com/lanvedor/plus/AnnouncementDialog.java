/*
 * Compares the plus_version string with the stored "announcement_seen" value to decide whether to
 * show the note, and builds the dialog that records the version as seen.
 */
package com.lanvedor.plus;

import android.app.Activity;
import android.app.AlertDialog;

import com.NorviLin.R;

/** A welcome note shown once for each mod version (the last one shown is kept in "announcement_seen"). */
final class AnnouncementDialog {

    final Activity activity;

    AnnouncementDialog(Activity activity) {
        this.activity = activity;
    }

    boolean shouldShow() {
        return !activity.getString(R.string.plus_version).equals(Utils.getUtilsPrefString(activity, "announcement_seen"));
    }

    AlertDialog createDialog() {
        String version = activity.getString(R.string.plus_version);
        // The version is stored when the dialog is built, not when it is dismissed, so shouldShow
        // turns false even if the user never reads it.
        Utils.setUtilsPrefString(activity, "announcement_seen", version);
        return new AlertDialog.Builder(activity).setTitle(version).setMessage(activity.getString(R.string.plus_announcement, version))
                .setPositiveButton(R.string.ok, null).create();
    }
}
