/*
 * Stores the system window insets in a fresh Rect on the activity and re-lays out every attached
 * page footer through applyInsets; the insets are returned unchanged for further dispatch.
 */
package com.NorviLin;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

final class InsetsListener implements View.OnApplyWindowInsetsListener {
    private final MediaViewActivity activity;

    InsetsListener(MediaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        MediaViewActivity activity = this.activity;
        activity.systemInsets = new Rect();
        activity.systemInsets.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        activity.applyInsets();
        return insets;
    }
}
