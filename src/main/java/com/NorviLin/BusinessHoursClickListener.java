/*
 * Each click flips the hours view's expanded flag and rebuilds its rows, switching between only
 * the first row and every row.
 */
package com.NorviLin;

import android.view.View;

/** Expands or collapses the hours view to show every day or today only. */
public final class BusinessHoursClickListener implements View.OnClickListener {
    private final BusinessHoursView view;

    public BusinessHoursClickListener(BusinessHoursView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.expanded = !view.expanded;
        view.refresh();
    }
}
