/*
 * Builds the GIF picker's pages and wires them to a pager and a tab strip. Seven pages go into one
 * array: starred at 0, trending at 1, and five search pages for fixed category titles. The same
 * array feeds the PickerAdapter and the GifCategoryPicker, so pager page i and tab i always name
 * the same page. The picker opens on trending.
 */
package com.NorviLin.gif_search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.NorviLin.R;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.data.StarredGifStore;
import com.NorviLin.picker.GifPickerPage;
import com.NorviLin.picker.PickerAdapter;
import com.NorviLin.picker.PickerController;
import com.NorviLin.picker.SearchGifPage;
import com.NorviLin.picker.StarredGifPage;
import com.NorviLin.picker.TrendingGifPage;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.util.AppInfo;

public final class GifSearchPicker extends PickerController {

  private final Activity activity;
  private final GifSearchClient gifListener;
  private final FieldStatsLogger fieldStats;
  private final AppConfig config;
  private final GifSearchProvider provider;
  private final GifPickerPage[] pickers;

  private final GifCategoryPicker categoryPicker;
  private final GifSelectionListener selectionListener;

  public GifSearchPicker(final Activity activity, GifSearchClient gifListener, AppInfo appInfo, FieldStatsLogger fieldStats,
      AppConfig config, StringResources mediaContext, MessageStore messageStore, MessageStoreObservers messageObservers,
      GifSearchProvider provider, StarredGifStore starredPicksStore, final ViewGroup container, final RecyclerView.OnScrollListener scrollListener,
      GifSelectionListener listener) {
    super(activity, mediaContext, container, R.id.gif_pager, scrollListener);
    this.activity = activity;
    this.gifListener = gifListener;
    this.fieldStats = fieldStats;
    this.config = config;
    this.provider = provider;
    this.selectionListener = listener;
    // The array size must match the assignments below. GifCategoryPicker shows index 0 as the
    // favorites icon and indexes 1 to 6 as six category rows.
    pickers = new GifPickerPage[7]; // (1) starred, (2) trending, (3) category searches...
    // Starred GIFs are shown in the first tab
    pickers[0] = new StarredGifPage(activity, appInfo, inflater, mediaContext, messageStore, messageObservers,
        starredPicksStore, selectionListener);
    // Trending GIFs are shown in the second tab
    pickers[1] = new TrendingGifPage(activity, gifListener, fieldStats, inflater, config, mediaContext, provider,
        selectionListener);
    // The remaining tabs search for fixed category titles
    pickers[2] = createPickerItem(R.string.gif_search_lol);
    pickers[3] = createPickerItem(R.string.gif_search_love);
    pickers[4] = createPickerItem(R.string.gif_search_sad);
    pickers[5] = createPickerItem(R.string.gif_search_happy);
    pickers[6] = createPickerItem(R.string.gif_search_dancing);
    // setup our page adapter
    setAdapter(new PickerAdapter(mediaContext, pickers));
    // initialize gif categories display
    categoryPicker = new GifCategoryPicker(activity, inflater, mediaContext, container, pickers);
    // set our tab host object
    setTabHost(categoryPicker);
    // Use trending gifs as the default page
    selectPage(1);
  }

  public final void setPickerVisibility(int visibility) {
    // Hides or shows the pager together with the tab header, which is the inner header view
    // returned by GifCategoryPicker.getView.
    viewPager.setVisibility(visibility);
    if (categoryPicker != null) {
      categoryPicker.header.setVisibility(visibility);
    }
  }

  /**
   * Creates a search page for a category.
   * @param titleId the string resource for title.
   */
  private SearchGifPage createPickerItem(int titleId) {
    // The title is resolved once here through the inherited localeHelper, and the resulting string
    // is passed to the page.
    String title = localeHelper.getString(titleId);
    return new SearchGifPage(activity, gifListener, fieldStats, inflater, config, localeHelper, provider,
        selectionListener, title);
  }

}
