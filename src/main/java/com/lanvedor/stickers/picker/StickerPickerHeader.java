/*
 * Drives a horizontal tab strip for the sticker picker. setPages supplies the pages whose titles
 * fill the tabs, selectTab records which tab is marked, and a tap asks the PickerController to
 * select that page. The tap only informs the controller; the mark moves only when selectTab is
 * called, so the strip always follows the controller's choice.
 */
package com.lanvedor.stickers.picker;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.picker.PickerController;
import com.NorviLin.picker.PickerTabHost;
import com.lanvedor.stickers.picker.pages.StickerPage;

/** The sticker picker's tab strip: one tab per page, the selected one marked; a tap opens its page. */
final class StickerPickerHeader implements PickerTabHost {
    final View rootView;
    final View tabsContainer;
    final RecyclerView tabList;
    final StringResources locale;
    /**
     * Set to -1, so no tab is marked until selectTab is first called.
     */
    int selectedIndex = -1;
    private final int itemSize;
    /**
     * Starts as an empty array so the adapter can count items before setPages is called.
     */
    private StickerPage[] pages = new StickerPage[0];
    private PickerController controller;

    StickerPickerHeader(Context context, StringResources locale, ViewGroup group) {
        this.locale = locale;
        this.rootView = group.findViewById(R.id.sticker_picker_header);
        this.tabsContainer = group.findViewById(R.id.sticker_tabs_container);
        this.tabList = (RecyclerView) group.findViewById(R.id.sticker_tabs);
        this.itemSize = context.getResources().getDimensionPixelSize(R.dimen.sticker_picker_header_item);
        // Tabs run in reverse in right-to-left locales, so the first page sits at the right edge.
        tabList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, locale.isRightToLeft()));
        tabList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return pages.length;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView tab = new TextView(parent.getContext());
                // Each tab is a square cell, itemSize on each side, sized from the header item
                // dimension.
                tab.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
                tab.setGravity(Gravity.CENTER);
                tab.setSingleLine();
                return new RecyclerView.ViewHolder(tab) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView tab = (TextView) holder.itemView;
                tab.setText(pages[position].getTitle());
                tab.setSelected(position == selectedIndex);
                // The position is read from the holder at tap time instead of being captured from
                // position, so it stays correct after the list changes. With no controller set,
                // the tap does nothing.
                tab.setOnClickListener(v -> {
                    if (controller != null) {
                        controller.selectPage(holder.getAdapterPosition());
                    }
                });
            }
        });
    }

    void setPages(StickerPage[] pages) {
        this.pages = pages;
        // Rebinds every tab, so the titles and the selected mark follow the new array.
        tabList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setController(PickerController controller) {
        this.controller = controller;
    }

    @Override
    public void selectTab(int tabIndex) {
        // Any index is accepted. After the full rebind, the mark shows on the tab whose position
        // equals it, and the strip scrolls to bring that tab into view.
        selectedIndex = tabIndex;
        tabList.getAdapter().notifyDataSetChanged();
        tabList.scrollToPosition(tabIndex);
    }
}
