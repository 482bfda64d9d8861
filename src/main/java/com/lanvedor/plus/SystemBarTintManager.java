/*
 * Adds two views to the window's decor view, one sized to the system status bar height at the top
 * and one to the navigation bar height at the bottom. Both start hidden; their colour or drawable
 * can be set at any time, and they only appear once shown.
 */
package com.lanvedor.plus;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the translucent status and navigation bars by laying a view of the bar's height over
 * each in the window's decor. a* works on the status bar, b* on the navigation bar.
 */
public class SystemBarTintManager {

    private final View statusTint;
    private final View navTint;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The status tint is added first, then the navigation tint; both go on top of the existing
        // content.
        statusTint = addTint(activity, decor, "status_bar_height", Gravity.TOP);
        navTint = addTint(activity, decor, "navigation_bar_height", Gravity.BOTTOM);
    }

    /**
     * Looks up the named system dimension and adds a hidden view of that height, placed by
     * gravity, across the full width.
     */
    private static View addTint(Activity activity, ViewGroup decor, String dimen, int gravity) {
        Resources res = activity.getResources();
        // An id of 0 means the system has no such dimension; the view then gets height 0 and never
        // covers anything.
        int id = res.getIdentifier(dimen, "dimen", "android");
        View tint = new View(activity);
        // Hidden until a() or b() is called.
        tint.setVisibility(View.GONE);
        // FrameLayout parameters are used because the gravity only takes effect when the decor
        // lays out its children as a frame.
        decor.addView(tint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                id > 0 ? res.getDimensionPixelSize(id) : 0, gravity));
        return tint;
    }

    /** Shows the status bar tint. */
    public void a() {
        statusTint.setVisibility(View.VISIBLE);
    }

    /** Shows the navigation bar tint. */
    public void b() {
        navTint.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the status tint colour; the tint only appears once a() has been called.
     */
    public void a(int color) {
        statusTint.setBackgroundColor(color);
    }

    /**
     * Sets the navigation tint colour; b() must still be called to show it.
     */
    public void b(int color) {
        navTint.setBackgroundColor(color);
    }

    /**
     * The drawable replaces any colour set earlier, and the same holds the other way round.
     */
    public void a(Drawable drawable) {
        statusTint.setBackground(drawable);
    }

    public void b(Drawable drawable) {
        navTint.setBackground(drawable);
    }
}
