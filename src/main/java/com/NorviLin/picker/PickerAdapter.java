/*
 * ViewPager adapter over an array of PickerPage objects. Pager positions are mirrored when the
 * locale is not RTL, so page 0 sits at the far end. Each page view is tagged with its page tag.
 * That tag keys pagePositions (filled by setPages), lastPositions (positions already reported to
 * the pager) and pagesByTag (pages whose views are live). Registered scroll listeners are attached
 * to a page view when it is created and removed before it is destroyed.
 */
package com.NorviLin.picker;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.NorviLin.core.locale.StringResources;
import com.lanvedor.util.Preconditions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class PickerAdapter extends PagerAdapter {
    private final StringResources localeHelper;

    protected PickerPage[] pages;
    /**
     * Listeners are applied only in instantiateItem, so one added later reaches only page views
     * created after that.
     */
    private final HashSet<RecyclerView.OnScrollListener> scrollListeners;

    private final HashMap<String, Integer> pagePositions;
    private final HashMap<String, Integer> lastPositions;
    protected HashMap<String, PickerPage> pagesByTag;

    public PickerAdapter(StringResources resources, PickerPage[] inputPages) {
        this.localeHelper = resources;
        this.pages = inputPages;
        this.scrollListeners = new HashSet<>();
        this.pagePositions = new HashMap<>();
        this.lastPositions = new HashMap<>();
        this.pagesByTag = new HashMap<>();
        setPages(this, inputPages);
    }

    // Maps between page index and pager position; reversed when isRtl() is false.
    private int mirrorIndex(int index) {
        // The mapping is its own inverse. With 3 pages and no RTL, 0 becomes 2, 2 becomes 0 and 1
        // stays 1.
        return this.localeHelper.isRtl() ? index : (this.pages.length - index) - 1;
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    // Returns -2 for a page that is gone, -1 for a page whose position did not change.
    @Override
    public final int getItemPosition(Object object) {
        String currentTag = (String) ((View) object).getTag();
        if (!this.pagePositions.containsKey(currentTag)) {
            this.lastPositions.remove(currentTag);
            return -2;
        }
        int pagePosition = this.pagePositions.get(currentTag);
        // A tag already reported at the same position counts as unchanged. Otherwise the new
        // position is cached and returned, as on the first query after setPages.
        if (this.lastPositions.containsKey(currentTag) && pagePosition == this.lastPositions.get(currentTag)) {
            return -1;
        }
        this.lastPositions.put(currentTag, pagePosition);
        return pagePosition;
    }

    @Override
    public final int getCount() {
        return this.pages.length;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int position) {
        int mirroredIndex = mirrorIndex(position);
        // Every page slot must be non-null when the pager asks for it.
        Preconditions.checkNotNull(this.pages[mirroredIndex]);
        View createView = this.pages[mirroredIndex].createView(viewGroup, mirroredIndex);
        Iterator<RecyclerView.OnScrollListener> it = this.scrollListeners.iterator();
        while (it.hasNext()) {
            this.pages[mirroredIndex].addScrollListener(it.next());
        }
        String pageTagv = this.pages[mirroredIndex].getPageTag();
        createView.setTag(pageTagv);
        this.pagesByTag.put(pageTagv, this.pages[mirroredIndex]);
        // The pager locates views through the returned object, so insertion at index 0 does not
        // affect lookup.
        viewGroup.addView(createView, 0);
        return createView;
    }

    public final void addScrollListener(RecyclerView.OnScrollListener listener) {
        if (!this.scrollListeners.contains(listener)) {
            this.scrollListeners.add(listener);
        }
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
        int mirroredIndex = mirrorIndex(position);
        View view = (View) object;
        String viewTag = (String) view.getTag();

        viewGroup.removeView(view);

        PickerPage gifPickerPage = this.pagesByTag.remove(viewTag);
        if (gifPickerPage != null) {
            // Listeners are removed before destroyView, because destroyView nulls the page's
            // RecyclerView.
            Iterator<RecyclerView.OnScrollListener> it = this.scrollListeners.iterator();
            while (it.hasNext()) {
                gifPickerPage.removeScrollListener(it.next());
            }
            gifPickerPage.destroyView(viewGroup, mirroredIndex, view);
        }
    }

    public static void setPages(PickerAdapter adapter, PickerPage[] pickerPages) {
        // pages is replaced first because mirrorIndex reads its length. lastPositions is kept, so
        // getItemPosition compares the new positions with those last reported. Page tags must be
        // distinct, or a later page overwrites an earlier one's entry.
        adapter.pages = pickerPages;

        adapter.pagePositions.clear();

        for (int position = 0; position < pickerPages.length; position++) {
            adapter.pagePositions.put(pickerPages[position].getPageTag(), adapter.mirrorIndex(position));
        }
    }

    @Override
    public final void notifyDataSetChanged() {
        for (PickerPage PickerPage: pages) {
            if (PickerPage != null) {
                // Every page reloads its data before the pager re-queries positions.
                PickerPage.refresh();
            }
        }
        super.notifyDataSetChanged();
    }
}
