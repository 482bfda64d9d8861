/*
 * Shares the invite text through whatever app the user picks; start takes an Activity, so no
 * new-task flag is needed.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.Intent;

import com.NorviLin.core.locale.StringResources;

/** Invites friends to the app: the system share sheet with the invite text. */
final class InviteLauncher {
    private final StringResources strings;

    InviteLauncher(StringResources strings) {
        this.strings = strings;
    }

    void start(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, strings.getString(R.string.conversations_invite_message));
        // createChooser shows the picker, titled invite_friends, every time, even when the user
        // has a default share app.
        activity.startActivity(Intent.createChooser(send, strings.getString(R.string.invite_friends)));
    }
}
