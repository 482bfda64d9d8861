/*
 * Drives the GIF picker's tab strip, where a fixed favorites icon stands for page 0 and a
 * horizontal RecyclerView lists the titles of pages 1 and up. Clicks on either go to the
 * PickerController through the click listener classes. selectTab, called through the PickerTabHost
 * interface, moves the highlight here. selectedIndex is the shared state: selectTab writes it and
 * each category bind reads it to decide whether that row is underlined, so the adapter is
 * refreshed after every change. Clicks have no effect until setController runs, and setController
 * also syncs the strip to the controller's current page.
 */
package com.NorviLin.gif_search;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.NorviLin.R;
import com.NorviLin.ViewInflater;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.picker.GifPickerPage;
import com.NorviLin.picker.PickerController;
import com.NorviLin.picker.PickerTabHost;

public final class GifCategoryPicker implements PickerTabHost {
  private android.support.v7.widget.RecyclerView categoryRecycler;
  private LinearLayoutManager layoutManager;
  private CategoryAdapter adapter;
  private View favoritesIcon;
  private View favoritesMarker;
  /**
   * inflater and mediaContext are read by CategoryHolder when it inflates a row.
   */
  LayoutInflater inflater;
  StringResources mediaContext;
  int selectedIndex;
  /**
   * Read by both click listeners, and stays null until setController runs.
   */
  public PickerController listener;
  ViewGroup header;

  public GifCategoryPicker(Context context, LayoutInflater inflater, StringResources mediaContext, View header,
      GifPickerPage[] pickerItems) {
    this.inflater = inflater;
    this.mediaContext = mediaContext;
    // The recycler is looked up in the outer view passed in. The favorites views below are looked
    // up inside the inner gif_picker_header, which is what getView returns.
    this.categoryRecycler = (android.support.v7.widget.RecyclerView) header.findViewById(R.id.gif_category_recycler);
    this.header = (ViewGroup) header.findViewById(R.id.gif_picker_header);
    this.layoutManager = new LinearLayoutManager(context);
    // This sets the orientation on this LinearLayoutManager, making the category list scroll
    // horizontally.
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    this.categoryRecycler.setLayoutManager(layoutManager);
    // skip the first one, since the first one is starred
    this.adapter = new CategoryAdapter(pickerItems);
    this.categoryRecycler.setAdapter(adapter);
    // find out where the favorites tab is
    favoritesIcon = this.header.findViewById(R.id.gif_favorites_icon);
    favoritesMarker = this.header.findViewById(R.id.gif_favorites_marker);
    // on click listener sets the view pager page
    favoritesIcon.setOnClickListener(new FavoritesClickListener(this));
  }

  @Override
  public final View getView() {
    return header;
  }

  @Override
  public final void selectTab(int index) {
    this.selectedIndex = index;
    // List position p shows page p + 1, so page 3 scrolls to row 2. Page 0, the favorites icon,
    // clamps to row 0.
    this.layoutManager.scrollToPosition(Math.max(0, index - 1));
    boolean favoritesSelected = index == 0;
    favoritesIcon.setSelected(favoritesSelected);
    setUnderlineVisible(favoritesSelected, favoritesMarker);
    if (this.adapter != null) {
      // Rebinding every row lets each one compare its page number with the new selectedIndex.
      this.adapter.notifyDataSetChanged();
    }
  }

  @Override
  public final void setController(PickerController picker) {
    this.listener = picker;
    // Brings the strip in line with whatever page the controller already shows.
    this.selectTab(picker.getCurrentPosition());
  }

  final class CategoryHolder extends RecyclerView.ViewHolder {
    TextView title;
    View marker;

    CategoryHolder(ViewGroup parent) {
      super(ViewInflater.inflate(mediaContext, inflater, R.layout.gif_picker_category, parent, false));
      this.marker = this.itemView.findViewById(R.id.gif_cat_marker);
      this.title = (TextView)this.itemView.findViewById(R.id.gif_category_title);
    }

    // the picker that owns this holder
    GifCategoryPicker getPicker() {
      return GifCategoryPicker.this;
    }
  }

  /**
   * Paints the marker in the picker underline color when selected, otherwise makes it transparent;
   * used for the favorites marker and every category row.
   */
  static void setUnderlineVisible(boolean selected, View view) {
    view.setBackgroundColor(selected ? ContextCompat.getColor(view.getContext(), R.color.picker_underline_color) : Color.TRANSPARENT);
  }

  private final class CategoryAdapter extends android.support.v7.widget.RecyclerView.Adapter {
    private GifPickerPage[] pickers;

    public CategoryAdapter(GifPickerPage[] pickers) {
      this.pickers = pickers;
    }

    @Override
    public final int getItemCount() {
      // One row per page after the first, so seven pages give six rows.
      return this.pickers.length - 1; // skip the first item
    }

    @Override
    public final android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeValue) {
      return new CategoryHolder(parent);
    }

    @Override
    public final void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
      GifPickerPage page = this.pickers[position + 1]; // skip first
      CategoryHolder cat = (CategoryHolder) holder;
      // A new listener on each bind keeps the stored page index in step with the row's current
      // position.
      cat.itemView.setOnClickListener(new CategoryClickListener(cat, position + 1));
      boolean isSelected = (position + 1 == GifCategoryPicker.this.selectedIndex);
      cat.title.setSelected(isSelected);
      setUnderlineVisible(isSelected, cat.marker);
      String title = page.getTitle();
      cat.title.setText(title);
    }
  }
}
