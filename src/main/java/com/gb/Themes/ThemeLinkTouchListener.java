/*
 * Touch listener that takes a GetThemeLinkXml but ignores it and returns false, leaving touches
 * unconsumed.
 */
package com.gb.Themes;

import android.view.MotionEvent;
import android.view.View;

class ThemeLinkTouchListener implements View.OnTouchListener {
    ThemeLinkTouchListener(CustomizedListView.GetThemeLinkXml getThemeLinkXml) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
