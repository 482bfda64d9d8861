/*
 * Hosts a two-tab pager, with the media page first and the links page second, and relays
 * activity-wide state to whichever page fragments exist. Search text goes to each page's
 * onSearchTextChanged, and selection changes trigger refreshAdapter so that picks redraw. Pages
 * call back into toggleSelection, which keeps the action mode in step with the selection map: it
 * starts on the first pick, is retitled on each change and finishes when the map empties. Deleting
 * hands a copy of the selected messages to the delete dialog.
 */
package com.NorviLin;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.Clock;
import com.NorviLin.data.ContactStore;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.KeyboardHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery of one chat (extra "jid"): its media and links pages; messages picked there can
 * be deleted from the action mode.
 */
public class MediaGallery extends MediaGalleryBase {
    /**
     * Public so that pages can attach it to their lists; only a user drag hides the keyboard, not
     * flings or settling.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // a drag through the list puts the keyboard of the search away
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                KeyboardHelper.getInstance().hideKeyboard(recyclerView);
            }
        }
    };

    /** A page of the gallery. */
    public interface GalleryPage {
        void refreshAdapter();

        void onSearchTextChanged(String search);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(this.locale.getString(R.string.gallery_label));
        setContentView(R.layout.media_gallery_activity);
        ViewPager pager = (ViewPager) findViewById(R.id.gallery_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the media page and every other position is the links page;
                // getCount keeps that to two.
                return position == 0 ? new MediaGalleryFragment() : new LinksGalleryFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return locale.getString(position == 0 ? R.string.gallery_tab_media : R.string.gallery_tab_links);
            }
        });
        ((TabLayout) findViewById(R.id.gallery_tabs)).setupWithViewPager(pager);
    }

    /** The pages now shown. */
    private List<GalleryPage> pages() {
        List<GalleryPage> pages = new ArrayList<>();
        // The pager adapter adds its fragments to this manager, so they are found here; the
        // instanceof test also drops any null slots and unrelated fragments.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryPage) {
                pages.add((GalleryPage) fragment);
            }
        }
        return pages;
    }

    /** New search text: the pages reload for it. */
    public void search(String query) {
        setSearchQuery(query);
        for (GalleryPage page : pages()) {
            // Pages get the stored value, so a null query reaches them as an empty string.
            page.onSearchTextChanged(getSearchQuery());
        }
    }

    private void refreshPages() {
        for (GalleryPage page : pages()) {
            page.refreshAdapter();
        }
    }

    @Override
    void toggleSelection(Message2 message) {
        // remove returns the old value, or null when the key was absent, so one lookup both
        // unselects a picked message and detects a new one.
        if (this.selectedItems.remove(message.key) == null) {
            this.selectedItems.put(message.key, message);
        }
        // An empty map finishes the mode, whose onDestroyActionMode clears the field and the map.
        // The first pick starts the mode, and later picks invalidate it so that
        // onPrepareActionMode shows the new count.
        if (this.selectedItems.isEmpty()) {
            if (this.actionMode != null) {
                this.actionMode.finish();
            }
        } else if (this.actionMode == null) {
            this.actionMode = startSupportActionMode(new SelectionCallback());
        } else {
            this.actionMode.invalidate();
        }
        refreshPages();
    }

    private final class SelectionCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(0, R.id.menuitem_delete, 0, locale.getString(R.string.delete)).setIcon(R.drawable.ic_action_delete);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            mode.setTitle(String.valueOf(selectedItems.size()));
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() != R.id.menuitem_delete) {
                return false;
            }
            // The dialog gets a copy of the selection, so clearing the map when the mode exits
            // does not empty its list. The chat comes from the same jid extra the gallery was
            // opened with.
            android.app.Dialog dialog = DeleteMessagesDialog.createDialog(MediaGallery.this, MessageWorker.getInstance(), Clock.getInstance(), EmojiDrawableCache.getInstance(),
                    ChatManager.getInstance(), ContactStore.getInstance(), ContactNames.getInstance(), locale, AbTestConfig.getInstance(),
                    new ArrayList<>(selectedItems.values()), JidResolver.getInstance().resolve(getIntent().getStringExtra("jid")), 13, new MediaGalleryClearCallback(MediaGallery.this));
            // A null dialog shows nothing, yet the click is still reported as handled.
            if (dialog != null) {
                dialog.show();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing here covers every way the mode ends, including the back button, and the
            // pages then redraw without picks.
            actionMode = null;
            selectedItems.clear();
            refreshPages();
        }
    }
}
