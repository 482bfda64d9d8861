/*
 * Opens the status privacy settings screen when clicked, by starting a StatusPrivacyActivity from
 * the stored StatusesFragment and using the fragment's context.
 */
package com.NorviLin;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

final class StatusPrivacyOpenListener
implements View.OnClickListener {
    private final StatusesFragment fragment;

    StatusPrivacyOpenListener(StatusesFragment statusesFragment) {
        this.fragment = statusesFragment;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        fragment.startActivity(new Intent(fragment.getContext(), StatusPrivacyActivity.class));
    }
}
