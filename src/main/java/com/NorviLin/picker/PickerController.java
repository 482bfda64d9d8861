/*
 * Base controller that ties a ViewPager, a PickerAdapter and an optional PickerTabHost together.
 * Callers work in page indices, while the pager works in positions that are mirrored when the
 * locale is not RTL; onPageSelected, getCurrentPosition and selectPage convert between the two.
 * setAdapter must run before the paging calls, since they read the adapter's count. Two scroll
 * listeners go to the adapter: one raises the tab bar as the visible page scrolls, and the other
 * forwards scroll events to the listener given to the constructor.
 */
package com.NorviLin.picker;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;

public abstract class PickerController {
    PickerAdapter adapter;
    PickerTabHost tabHost;
    /**
     * Holds the raw, unmirrored pager position; it starts at 0 and changes only in onPageSelected.
     */
    int currentPage;
    protected final Context context;
    protected final StringResources localeHelper;
    protected LayoutInflater inflater;
    public final ViewPager viewPager;
    RecyclerView.OnScrollListener listener;

    private final RecyclerView.OnScrollListener tabScrollListener = new RecyclerView.OnScrollListener() {
        // The tab bar's elevation follows the page's scroll offset.
        private void updateTabScroll(RecyclerView view) {
            // View elevation exists only from API 21, so older devices skip this.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && PickerController.this.tabHost != null) {
                // The maximum is 0.8 density-independent units in pixels plus 0.5; for example,
                // 2.1 at density 2.
                float maxElevation = view.getContext().getResources().getDisplayMetrics().density * 0.8f + 0.5f;
                float dimension = view.getContext().getResources().getDimensionPixelSize(R.dimen.emoji_picker_item) / 3.0f;
                // Full elevation is reached after scrolling a third of emoji_picker_item. With a
                // 90px item, a 15px offset gives 0.5, which is 1.05 at density 2; 30px or more
                // gives the full 2.1.
                float min = Math.min(((float) view.computeVerticalScrollOffset()) / dimension, 1.0f);
                // A negative ratio falls back to full elevation.
                float elevation = min >= 0.0f && min <= 1.0f ? maxElevation * min : maxElevation;
                ViewCompat.setElevation(PickerController.this.tabHost.getView(), elevation);
            }
        }

        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            updateTabScroll(recyclerView);
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
            super.onScrolled(recyclerView, i, i2);
            updateTabScroll(recyclerView);
        }
    };
    private final RecyclerView.OnScrollListener pageScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
            super.onScrollStateChanged(recyclerView, i);
            // Forwarding is optional; a null external listener just drops the event.
            if (PickerController.this.listener != null) {
                PickerController.this.listener.onScrollStateChanged(recyclerView, i);
            }
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
            super.onScrolled(recyclerView, i, i2);
            if (PickerController.this.listener != null) {
                PickerController.this.listener.onScrolled(recyclerView, i, i2);
            }
        }
    };

    public PickerController(Context context, StringResources localeHelper, ViewGroup parent, int viewPagerId, RecyclerView.OnScrollListener scrollListener) {
        this.context = context;
        this.localeHelper = localeHelper;
        this.inflater = LayoutInflater.from(context);
        this.viewPager = (ViewPager) parent.findViewById(viewPagerId);
        this.listener = scrollListener;
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public final void onPageScrollStateChanged(int i) {
            }

            @Override
            public final void onPageSelected(int position) {
                // currentPage keeps the raw position, while subclasses and the tab host receive
                // the page index.
                PickerController.this.currentPage = position;
                if (!localeHelper.isRtl()) {
                    position = (PickerController.this.adapter.getCount() - position) - 1;
                }
                PickerController.this.onPageSelected(position);
                if (PickerController.this.tabHost != null) {
                    PickerController.this.tabHost.selectTab(position);
                }
            }
        });
    }

    public final int getCurrentPosition() {
        // With 4 pages and no RTL, pager item 0 is page 3 and item 3 is page 0.
        return !this.localeHelper.isRtl() ? (this.adapter.getCount() - 1) - this.viewPager.getCurrentItem() : this.viewPager.getCurrentItem();
    }

    public final void setAdapter(PickerAdapter pickerAdapter) {
        this.adapter = pickerAdapter;
        // Both listeners are registered before the pager receives the adapter, so pages
        // instantiated by setAdapter already get them.
        this.adapter.addScrollListener(this.tabScrollListener);
        this.adapter.addScrollListener(this.pageScrollListener);
        this.viewPager.setAdapter(pickerAdapter);
    }

    public final void setTabHost(PickerTabHost newTabHost) {
        if (this.tabHost != null) {
            // The previous host is told to drop its link to this controller.
            this.tabHost.setController(null);
        }
        this.tabHost = newTabHost;
        if (this.tabHost != null) {
            this.tabHost.setController(this);
        }
    }

    public final void selectPage(int index) {
        int i;
        if (this.localeHelper.isRtl()) {
            i = index;
        } else {
            i = (this.adapter.getCount() - index) - 1;
        }
        // Indices out of range are ignored, as is the page already shown; the check compares pager
        // positions, not page indices.
        if (this.adapter != null && index >= 0 && index < this.adapter.getCount() && this.currentPage != i) {
            this.viewPager.setCurrentItem(i, true);
        }
    }

    /**
     * Hooks for subclasses that do nothing by default. onPageSelected receives a page index, not a
     * pager position.
     */
    public void onPageSelected(int position) {
    }

    public void onDetach() {
    }

    public void onPagesChanged() {
    }
}
