// Stand-in for ActionBarSherlock's com.actionbarsherlock.app.ActionBar (an apklib, in no registry):
// the members the mod's screens call on the bar.
package com.actionbarsherlock.app;

import android.graphics.drawable.Drawable;

/**
 * Only four of ActionBarSherlock's ActionBar methods.
 */
public abstract class ActionBar {
    public abstract void setIcon(Drawable icon);

    public abstract int getNavigationMode();

    public abstract void setDisplayHomeAsUpEnabled(boolean showHomeAsUp);

    public abstract void setBackgroundDrawable(Drawable d);
}
