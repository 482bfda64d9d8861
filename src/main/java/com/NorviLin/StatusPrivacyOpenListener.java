package com.NorviLin;

import android.content.Intent;
import android.support.v4.app.h;
import android.view.View;

final class StatusPrivacyOpenListener
implements View.OnClickListener {
    private final StatusesFragment fragment;

    StatusPrivacyOpenListener(StatusesFragment statusesFragment) {
        this.fragment = statusesFragment;
    }

    @Override
    public final void onClick(View view) {
        h fragment = this.fragment;
        // Starts the status privacy screen from the fragment's context.
        fragment.a(new Intent(fragment.g(), StatusPrivacyActivity.class));
    }
}
