/*
 * One page of a picker pager. It owns its view between createView and destroyView, reloads on
 * refresh, and is identified by its unique page tag.
 */
package com.NorviLin.picker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public interface PickerPage {
    String getPageTag();

    void refresh();
    void addScrollListener(RecyclerView.OnScrollListener scrollListener);

    void removeScrollListener(RecyclerView.OnScrollListener scrollListener);

    View createView(ViewGroup parent, int pagePosition);

    void destroyView(ViewGroup parent, int pagePosition, View view);
}
