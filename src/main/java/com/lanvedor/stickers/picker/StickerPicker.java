/*
 * Builds and maintains the pages of a sticker picker: a recents page, a starred page, and one page
 * per sticker pack, all held in a pager with a header of tabs. When any sticker carries emojis,
 * four emoji-category pages are added as well. A background RefreshPacksTask loads the packs and
 * hands them to updatePacks, which rebuilds the page array, reuses page objects by id and restores
 * the selection. Store events either patch the packs list and call updatePacks again, or restart
 * the load task. onPagesChanged registers the observer and the layout listener, and onDetach
 * removes them; the layout listener pushes size changes to the pages.
 */
package com.lanvedor.stickers.picker;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.NorviLin.DialogToastActivity;
import com.NorviLin.R;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.emoji.EmojiSequence;
import com.NorviLin.picker.PickerAdapter;
import com.NorviLin.picker.PickerController;
import com.NorviLin.picker.search.PickerSearchState;
import com.NorviLin.picker.search.StickerSearchDialogFragment;
import com.lanvedor.stickers.EmojiCategoryMap;
import com.lanvedor.stickers.Sticker;
import com.lanvedor.stickers.StickerEmojiInfo;
import com.lanvedor.stickers.StickerLoader;
import com.lanvedor.stickers.StickerPack;
import com.lanvedor.stickers.StickerPackComparator;
import com.lanvedor.stickers.StickerPackObservable;
import com.lanvedor.stickers.StickerPackObserver;
import com.lanvedor.stickers.StickerRepository;
import com.lanvedor.stickers.StickerSelectionListener;
import com.lanvedor.stickers.StickerSettings;
import com.lanvedor.stickers.StickerStoreDialogFragment;
import com.lanvedor.stickers.picker.pages.EmojiCategoryPage;
import com.lanvedor.stickers.picker.pages.RecentStickersPage;
import com.lanvedor.stickers.picker.pages.StarredStickersPage;
import com.lanvedor.stickers.picker.pages.StickerPackPage;
import com.lanvedor.stickers.picker.pages.StickerPage;
import com.lanvedor.stickers.picker.pages.ThirdPartyPackPage;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.ViewClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Picker controller whose fields are shared by the store listener, the layout listener,
 * updatePacks and the load task, all of which read and write them.
 */
public final class StickerPicker extends PickerController {
   private final StickerPackObservable stickerStore;
   final StickerRepository stickerRepository;
   private final AbTestConfig preferences;
   private final View storeBadge;
   private final StickerSettings settings;
   private final PickerSearchState searchController;
   final StickerLoader stickerLoader;
   private final LayoutInflater inflater2;
   private final EmojiCategoryMap emojiCategoryFlags;
   private final int itemSize;
   final StickerPickerHeader header;
   /**
    * Current pack list. It is null until the first updatePacks call, and several handlers test for
    * that before patching it.
    */
   List<StickerPack> packs;
   /**
    * Packs known before they appear in the list, keyed by id. updatePacks uses them for pending
    * pages only when packPositions also holds that id.
    */
   final HashMap<String, StickerPack> packsById;
   /**
    * Pending pack ids mapped to the position value that is pushed to their pages. updatePacks
    * gives each key a page, even when the pack is not in the list.
    */
   final HashMap<String, Integer> packPositions;
   /**
    * Pack pages from the last rebuild, keyed by pack id, so the next rebuild can reuse them
    * instead of creating new ones.
    */
   HashMap<String, StickerPackPage> pageById;
   /**
    * Ids of third-party packs from the last load. Their pages get needsValidation set while the id
    * stays in this set.
    */
   private final HashSet<String> thirdPartyPackIds;
   /**
    * Last page size pushed to the pages. The layout listener compares against it and updates it.
    */
   int pickerWidth;
   int pickerHeight;
   public StickerPage[] pages;
   private PickerAdapter pageAdapter;
   private StickerPage selectedPage;
   /**
    * A page id requested for selection. updatePacks prefers it over the shown page and clears it
    * only once a page with that id exists.
    */
   public String selectedPageId;
   /**
    * The running load task, or null once it has reported that it finished.
    */
   LoadStickerPacksTask loadTask;
   public StickerSelectionListener externalListener;
   /**
    * Last seen width of the pager's parent, which drives the header tab padding.
    */
   int parentWidth;
   RecentStickersPage recentsPage;
   StarredStickersPage starredPage;
   private EmojiCategoryPage flagOnePage;
   private EmojiCategoryPage flagEightPage;
   private EmojiCategoryPage flagTwoPage;
   private EmojiCategoryPage flagFourPage;
   private final AppInfo taskExecutor;
   private final StickerPackObserver packListener;
   private final StickerSelectionListener stickerListener;
   private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

   /**
    * Shows or hides the pager and the header root together. When the visibility is 0
    * (View.VISIBLE) and a tab is selected, the tab list scrolls back to that tab; a negative
    * selectedIndex skips the scroll.
    */
   public final void setPagerVisibility(int visibility) {
      this.viewPager.setVisibility(visibility);
      if (this.header != null) {
         StickerPickerHeader headerView = this.header;
         headerView.rootView.setVisibility(visibility);
         if (visibility == 0 && headerView.selectedIndex >= 0) {
            headerView.tabList.scrollToPosition(headerView.selectedIndex);
         }

      }
   }

   // Sorts every sticker into the lists of the emoji categories its emojis belong to.
   private void distributeStickers(Collection<Sticker> collection, List<Sticker> oneList, List<Sticker> fourList, List<Sticker> eightList, List<Sticker> twoList) {
      // Each sticker's emojis are looked up in the category map and their bit flags are OR-ed
      // together. For example, emojis mapped to 1 and 4 give flags 5, so the sticker lands in
      // oneList and fourList. A sticker can appear in several lists or in none.
      for (Sticker sticker : collection) {
         EmojiCategoryMap categoryMap = this.emojiCategoryFlags;
         StickerEmojiInfo emojiInfo = sticker.emojiInfo;
         int flags;
         // A sticker with no emoji info or a null emoji array gets flags 0 and joins no list.
         // Emojis missing from the map add nothing to the flags.
         if (emojiInfo != null && emojiInfo.emojis != null) {
            flags = 0;
            EmojiSequence[] emojis = emojiInfo.emojis;
            int emojiCount = emojis.length;

            for(int emojiIndex = 0; emojiIndex < emojiCount; ++emojiIndex) {
               EmojiSequence emoji = emojis[emojiIndex];
               if (categoryMap.categories.containsKey(emoji)) {
                  flags |= categoryMap.categories.get(emoji);
               }
            }
         } else {
            flags = 0;
         }

         if ((flags & 1) != 0) {
            oneList.add(sticker);
         }

         if ((flags & 8) != 0) {
            eightList.add(sticker);
         }

         if ((flags & 4) != 0) {
            fourList.add(sticker);
         }

         if ((flags & 2) != 0) {
            twoList.add(sticker);
         }
      }

      // Each list is sorted once with the shared sticker comparator, after every sticker has been
      // placed.
      sortStickers(oneList);
      sortStickers(eightList);
      sortStickers(fourList);
      sortStickers(twoList);
   }

   private static void sortStickers(List<Sticker> stickers) {
      Collections.sort(stickers, StickerOrdering.COMPARATOR);
   }

   /**
    * Wires the three listeners, reads the item and header sizes from resources, starts with an
    * empty page array and adapter, and hooks up the store button and header. No packs are loaded
    * until onPagesChanged runs.
    */
   public StickerPicker(Activity activity, AppInfo executor, StickerLoader loader, StringResources stringResolver, StickerPackObservable store, StickerRepository repository, AbTestConfig config, ViewGroup group, PickerSearchState searchState, StickerSettings pickerSettings, RecyclerView.OnScrollListener scrollListener) {
      super(activity, stringResolver, group, R.id.sticker_pager, scrollListener);
      // Reacts to store events. Most handlers patch the in-memory packs list and call updatePacks
      // directly. Handlers whose change is not patched locally restart the full load instead.
      this.packListener = new StickerPackObserver() {
         @Override
         public final void onPackInstalled(StickerPack installedPack) {
            // An installed pack drops its pending entries. If they stayed, updatePacks would point
            // the pack's page at the queued or placeholder pack instead of the installed one.
            StickerPicker.this.packPositions.remove(installedPack.id);
            StickerPicker.this.packsById.remove(installedPack.id);
            boolean packsChanged = false;
            if (StickerPicker.this.packs != null) {
               int index = 0;

               while(true) {
                  if (index >= StickerPicker.this.packs.size()) {
                     break;
                  }

                  // A listed pack with the same id is replaced in place, so it keeps its slot in
                  // the list.
                  if (StickerPicker.this.packs.get(index).id.equals(installedPack.id)) {
                     StickerPicker.this.packs.set(index, installedPack);
                     packsChanged = true;
                     break;
                  }

                  ++index;
               }

               // A pack not yet listed is appended, and the list is re-sorted with
               // StickerPackComparator(false).
               if (!packsChanged) {
                  StickerPicker.this.packs.add(installedPack);
                  Collections.sort(StickerPicker.this.packs, new StickerPackComparator(false));
               }

               StickerPicker.updatePacks(StickerPicker.this, StickerPicker.this.packs, (String)null);
            } else {
               // While packs is still null there is nothing to patch, so a full load is started
               // instead.
               StickerPicker.this.restartLoadTask();
            }

         }

         @Override
         public final void onPackQueued(StickerPack pack) {
            // A queued pack is recorded by id, so updatePacks can show its real metadata instead
            // of a placeholder, provided packPositions also has the id.
            StickerPicker.this.packsById.put(pack.id, pack);
            if (StickerPicker.this.packs != null) {
               StickerPicker.updatePacks(StickerPicker.this, StickerPicker.this.packs, (String)null);
            }

         }

         @Override
         public final void onStarredStickersChanged() {
            if (StickerPicker.this.starredPage != null) {
               StickerPicker.this.starredPage.refresh();
            }

         }

         @Override
         public final void onPackDeleted(String packId) {
            // Removes entries matching the id, and rebuilds the pages only when one was removed.
            boolean packRemoved = false;
            if (StickerPicker.this.packs != null) {
               for(int index = 0; index < StickerPicker.this.packs.size(); ++index) {
                  if (StickerPicker.this.packs.get(index).id.equals(packId)) {
                     StickerPicker.this.packs.remove(index);
                     packRemoved = true;
                  }
               }
            }

            if (packRemoved) {
               StickerPicker.updatePacks(StickerPicker.this, StickerPicker.this.packs, (String)null);
            }

         }

         @Override
         public final void onPackCancelled(String packId) {
            // A cancelled pack drops its pending entries, so the rebuild no longer creates a
            // placeholder page for it.
            StickerPicker.this.packPositions.remove(packId);
            StickerPicker.this.packsById.remove(packId);
            if (StickerPicker.this.packs != null) {
               StickerPicker.updatePacks(StickerPicker.this, StickerPicker.this.packs, (String)null);
            }

         }

         @Override
         public final void onPackPositionChanged(String packId, int position) {
            // The position is stored first so a later rebuild sees it. If the pack already has a
            // page, only that page is updated in place; otherwise a rebuild creates a page for it.
            StickerPicker.this.packPositions.put(packId, position);
            if (!StickerPicker.this.pageById.containsKey(packId)) {
               if (StickerPicker.this.packs != null) {
                  StickerPicker.updatePacks(StickerPicker.this, StickerPicker.this.packs, (String)null);
               }

            } else {
               StickerPackPage page = StickerPicker.this.pageById.get(packId);
               page.position = position;
               page.update();
            }
         }

         @Override
         public final void onPageContentChanged(String pageId) {
            byte pageType = -1;
            // Matches the page id against "starred" and "recents" by hash code and confirms with
            // equals, in the form Java uses for a switch on strings. Any other id leaves pageType
            // at -1, and nothing happens.
            switch(pageId.hashCode()) {
            case -1897187073:
               if (pageId.equals("starred")) {
                  pageType = 1;
               }
               break;
            case 1082295672:
               if (pageId.equals("recents")) {
                  pageType = 0;
               }
            }

            switch(pageType) {
            case 0:
               if (StickerPicker.this.recentsPage != null) {
                  StickerPicker.this.recentsPage.refresh();
               }
               break;
            case 1:
               if (StickerPicker.this.starredPage != null) {
                  StickerPicker.this.starredPage.refresh();
               }
            }

         }

         @Override
         public final void onPackMetadataChanged(String packId, String value) {
            // Metadata and whole-list changes are not patched locally; the packs are reloaded from
            // the repository.
            StickerPicker.this.restartLoadTask();
         }

         @Override
         public final void onPacksChanged() {
            StickerPicker.this.restartLoadTask();
         }
      };
      // Given to every page built in updatePacks. It records the chosen sticker as recent, then
      // forwards it to externalListener if one is set.
      this.stickerListener = new StickerSelectionListener() {
         @Override
         public final void onStickerSelected(final Sticker sticker) {
            StickerLoader loaderRef = StickerPicker.this.stickerLoader;
            // Adding the recent sticker runs on the loader's executor, so the click does not wait
            // on it. The forward to externalListener happens right away, possibly before the
            // recent entry is stored.
            loaderRef.executor.execute(() -> {
               loaderRef.addRecentSticker(sticker);
            });
            if (StickerPicker.this.externalListener != null) {
               StickerPicker.this.externalListener.onStickerSelected(sticker);
            }

         }
      };
      // Runs on every layout pass of the pager's view tree. Both branches compare against cached
      // sizes and do work only on a change.
      this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public final void onGlobalLayout() {
            int curPagerHeight = StickerPicker.this.viewPager.getHeight();
            int curPagerWidth = StickerPicker.this.viewPager.getWidth();
            // A zero width or height means the pager is not laid out yet, and the pass is ignored.
            // Otherwise each non-null page gets the new size.
            if (curPagerHeight != 0 && curPagerWidth != 0 && (StickerPicker.this.pickerWidth != curPagerWidth || StickerPicker.this.pickerHeight != curPagerHeight)) {
               StickerPicker.this.pickerWidth = curPagerWidth;
               StickerPicker.this.pickerHeight = curPagerHeight;
               StickerPage[] currentPages = StickerPicker.this.pages;
               int pageCount = currentPages.length;

               for(int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
                  StickerPage page = currentPages[pageIndex];
                  if (page != null) {
                     page.setSize(StickerPicker.this.pickerWidth, StickerPicker.this.pickerHeight);
                  }
               }
            }

            // The parent width is tracked separately because it drives the header tab padding, not
            // the page sizes.
            int newParentWidth = ((ViewGroup)StickerPicker.this.viewPager.getParent()).getWidth();
            if (newParentWidth != StickerPicker.this.parentWidth) {
               StickerPicker.this.parentWidth = newParentWidth;
               if (StickerPicker.this.header != null) {
                  StickerPickerHeader headerView = StickerPicker.this.header;
                  int availableWidth = StickerPicker.this.parentWidth;
                  int iconSize = headerView.rootView.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_picker_header_item);
                  // The parent width is split into nine slots, and half the gap between a slot and
                  // an icon becomes the tab padding. For example, a 1080 px parent gives 120 px
                  // slots, and with a 96 px icon the padding is (120 - 96) / 2 = 12 px.
                  int slotWidth = availableWidth / 9;
                  // In right-to-left layouts the padding goes on the left, otherwise on the right.
                  if (headerView.locale.isRightToLeft()) {
                     headerView.tabsContainer.setPadding((slotWidth - iconSize) / 2, 0, 0, 0);
                  } else {
                     headerView.tabsContainer.setPadding(0, 0, (slotWidth - iconSize) / 2, 0);
                  }
               }
            }
         }
      };
      this.taskExecutor = executor;
      this.stickerStore = store;
      this.stickerRepository = repository;
      this.preferences = config;
      this.settings = pickerSettings;
      this.searchController = searchState;
      this.stickerLoader = loader;
      this.inflater2 = LayoutInflater.from(activity);
      this.emojiCategoryFlags = new EmojiCategoryMap();
      View storeButton = group.findViewById(R.id.sticker_store_button);
      this.itemSize = this.viewPager.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_picker_item);
      int headerHeight = activity.getResources().getDimensionPixelSize(R.dimen.sticker_picker_header_height);
      // The initial page size is the group's size minus the header height. It can be zero or
      // negative before layout, and the layout listener corrects it.
      this.pickerWidth = group.getWidth();
      this.pickerHeight = group.getHeight() - headerHeight;
      // Pages start empty. The adapter gets this empty array, and updatePacks later updates the
      // same adapter with real pages.
      this.pages = new StickerPage[0];
      this.pageById = new HashMap();
      this.packsById = new HashMap();
      this.thirdPartyPackIds = new HashSet();
      this.packPositions = new HashMap();
      this.pageAdapter = new PickerAdapter(stringResolver, this.pages);
      this.setAdapter(this.pageAdapter);
      this.header = new StickerPickerHeader(this.context, stringResolver, group);
      storeButton.setOnClickListener(new ViewClickListener() {
         @Override
         public final void onViewClick(View view) {
            StickerPicker.this.openStickerStore();
         }
      });
      this.storeBadge = group.findViewById(R.id.sticker_store_badge);
      this.setTabHost(this.header);
   }

   @Override
   public final void onPagesChanged() {
      // Registers the layout listener, starts the first load and subscribes to store events.
      // onDetach removes the same listener and observer, so the two calls must stay paired.
      this.viewPager.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
      this.restartLoadTask();
      this.stickerStore.registerObserver(this.packListener);
   }

   @Override
   public final void onDetach() {
      this.viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
      this.stickerStore.unregisterObserver(this.packListener);
   }

   @Override
   public final void onPageSelected(int position) {
      // Deactivates the previously selected page before activating the new one, so the old page
      // stops being active.
      StickerPage page = this.pages[position];
      if (this.selectedPage != null) {
         this.selectedPage.setActive(false);
      }

      page.setActive(true);
      this.selectedPage = page;
      if (page instanceof StickerPackPage) {
         final StickerPack pack = ((StickerPackPage)page).pack;
         // Opening a pack page clears its new flag in memory at once, and persists the pack on the
         // repository's write queue.
         pack.isNew = false;
         StickerRepository repository = this.stickerRepository;
         repository.writeQueue.execute(() -> {
            repository.updatePack(pack);
         });
      }

      // A pending refresh of the recents or starred page is applied only when some other page is
      // selected, never while that page itself is the one being selected.
      if (!page.getPageId().equals("recents") && this.recentsPage != null && this.recentsPage.needsRefresh()) {
         this.recentsPage.refresh();
      }

      if (!page.getPageId().equals("starred") && this.starredPage != null && this.starredPage.needsRefresh()) {
         this.starredPage.refresh();
      }

   }

   /**
    * Stores the badge hide time if the badge is showing, marks the store as opened and shows the
    * store dialog. The context must be a DialogToastActivity for the cast to succeed.
    */
   public final void openStickerStore() {
      if (this.storeBadge.getVisibility() == 0) {
         long lastHiddenAt = this.preferences.sharedPreferences.getLong("sticker_store_update_hidden_time", 0L);
         long now = System.currentTimeMillis();
         // 604800000 ms is seven days. The open time is saved only if the last save is at least
         // that old, and updatePacks hides the badge until seven days have passed since it. For
         // example, a save at time T keeps the badge hidden until T + 604800000.
         if (now - lastHiddenAt >= 604800000L) {
            this.preferences.edit().putLong("sticker_store_update_hidden_time", now).apply();
         }
      }

      this.stickerStore.markStoreOpened();
      ((DialogToastActivity)this.context).showDialogFragment(new StickerStoreDialogFragment());
   }

   final void restartLoadTask() {
      if (this.loadTask != null) {
         // Any previous task is cancelled, with interruption allowed, and replaced by a new task
         // run on taskExecutor.
         this.loadTask.cancel(true);
      }

      this.loadTask = new RefreshPacksTask(this, this.stickerRepository);
      this.taskExecutor.execute(this.loadTask, new Void[0]);
   }

   // Starred stickers first, then the stickers of every pack, without duplicates.
   private List<Sticker> collectSearchStickers() {
      // The seen set is keyed by sticker id. Because starred stickers are added first, the starred
      // instance is the one kept when an id also appears in a pack.
      HashSet seen = new HashSet();
      ArrayList result = new ArrayList();
      if (this.starredPage != null) {
         List<Sticker> starred = this.starredPage.stickers;
         if (starred != null) {
            Iterator starredIterator = starred.iterator();

            while(starredIterator.hasNext()) {
               Sticker sticker = (Sticker)starredIterator.next();
               result.add(sticker);
               seen.add(sticker.id);
            }
         }
      }

      // Requires packs to be set. Its only caller, updatePacks, assigns packs first.
      Iterator packIterator = this.packs.iterator();

      while(packIterator.hasNext()) {
         StickerPack pack = (StickerPack)packIterator.next();
         Iterator stickerIterator = pack.stickers.iterator();

         while(stickerIterator.hasNext()) {
            Sticker sticker = (Sticker)stickerIterator.next();
            if (!seen.contains(sticker.id)) {
               result.add(sticker);
               seen.add(sticker.id);
            }
         }
      }

      // The final sort orders the whole result with the shared comparator, so the loops above
      // decide only which instance of each id is kept.
      sortStickers(result);
      return result;
   }

   /**
    * Central rebuild. It takes the list as the picker's packs, updates the store badge, regroups
    * emoji stickers into category pages and builds one page per pack, reusing pages by id. It then
    * orders everything into a new pages array and restores the selection; fallbackPageId is used
    * only when nothing was selected or requested.
    */
   public static void updatePacks(StickerPicker picker, List packList, String fallbackPageId) {
      picker.packs = packList;
      boolean hasUpdates = false;
      Iterator updateIterator = packList.iterator();

      while(updateIterator.hasNext()) {
         if (((StickerPack)updateIterator.next()).hasUpdate()) {
            hasUpdates = true;
            break;
         }
      }

      // The badge shows only when some pack has an update and the last hide time is at least seven
      // days old. The values 0 and 8 are View.VISIBLE and View.GONE.
      if (hasUpdates) {
         long hiddenAt = picker.preferences.sharedPreferences.getLong("sticker_store_update_hidden_time", 0L);
         boolean showBadge;
         if (System.currentTimeMillis() - hiddenAt >= 604800000L) {
            showBadge = true;
         } else {
            showBadge = false;
         }

         picker.storeBadge.setVisibility(showBadge ? 0 : 8);
      } else {
         picker.storeBadge.setVisibility(View.GONE);
      }

      int packCount = packList.size();
      ArrayList oneStickers = new ArrayList();
      ArrayList eightStickers = new ArrayList();
      ArrayList twoStickers = new ArrayList();
      ArrayList fourStickers = new ArrayList();
      ArrayList emojiStickers = new ArrayList();
      Iterator packIterator = packList.iterator();

      while(packIterator.hasNext()) {
         StickerPack pack = (StickerPack)packIterator.next();
         Iterator stickerIterator = pack.stickers.iterator();

         while(stickerIterator.hasNext()) {
            Sticker sticker = (Sticker)stickerIterator.next();
            StickerEmojiInfo emojiInfo = sticker.emojiInfo;
            // Only stickers with at least one emoji take part in the category pages.
            if (emojiInfo != null && emojiInfo.emojis != null && emojiInfo.emojis.length > 0) {
               emojiStickers.add(sticker);
            }
         }
      }

      boolean noEmojiStickers;
      if (emojiStickers.size() <= 0) {
         noEmojiStickers = true;
      } else {
         noEmojiStickers = false;
      }

      if (!noEmojiStickers) {
         picker.distributeStickers(emojiStickers, oneStickers, fourStickers, eightStickers, twoStickers);
      }

      ArrayList pageList = new ArrayList(packCount);
      // The recents and starred pages are created once and reused across rebuilds. They are always
      // the first two entries of the page list.
      if (picker.recentsPage == null) {
         picker.recentsPage = new RecentStickersPage(picker.context, picker.inflater2, picker.stickerLoader, picker.localeHelper, picker, picker.settings, picker.stickerListener, picker.itemSize);
      }

      // Tells the recents page whether the list holds any pack at all.
      picker.recentsPage.hasPacks = packList.size() > 0;
      pageList.add(picker.recentsPage);
      if (picker.starredPage == null) {
         picker.starredPage = new StarredStickersPage(picker.context, picker.localeHelper, picker.stickerRepository, picker.inflater2, picker.settings, picker.stickerListener, picker.itemSize);
      }

      pageList.add(picker.starredPage);
      // The four category pages are added in flag order 1, 2, 4, 8 whenever any emoji sticker
      // exists, even if a category's list is empty. Without emoji stickers they are left out of
      // the pages, but the page objects are kept for reuse.
      if (!noEmojiStickers) {
         if (picker.flagOnePage == null) {
            picker.flagOnePage = new EmojiCategoryPage(1, picker.context, picker.inflater2, picker.localeHelper, picker.settings, picker.stickerListener, picker.itemSize);
         }

         picker.flagOnePage.setStickers(oneStickers);
         pageList.add(picker.flagOnePage);
         if (picker.flagTwoPage == null) {
            picker.flagTwoPage = new EmojiCategoryPage(2, picker.context, picker.inflater2, picker.localeHelper, picker.settings, picker.stickerListener, picker.itemSize);
         }

         picker.flagTwoPage.setStickers(twoStickers);
         pageList.add(picker.flagTwoPage);
         if (picker.flagFourPage == null) {
            picker.flagFourPage = new EmojiCategoryPage(4, picker.context, picker.inflater2, picker.localeHelper, picker.settings, picker.stickerListener, picker.itemSize);
         }

         picker.flagFourPage.setStickers(fourStickers);
         pageList.add(picker.flagFourPage);
         if (picker.flagEightPage == null) {
            picker.flagEightPage = new EmojiCategoryPage(8, picker.context, picker.inflater2, picker.localeHelper, picker.settings, picker.stickerListener, picker.itemSize);
         }

         picker.flagEightPage.setStickers(eightStickers);
         pageList.add(picker.flagEightPage);
      }

      // Ids of the listed packs. They are used later to tell pending packs from listed ones.
      HashSet installedPackIds = new HashSet(packList.size());
      Iterator idIterator = packList.iterator();

      while(idIterator.hasNext()) {
         installedPackIds.add(((StickerPack)idIterator.next()).id);
      }

      HashMap newPageById = new HashMap();

      for(int packIndex = 0; packIndex < packList.size(); ++packIndex) {
         StickerPack pack = (StickerPack)packList.get(packIndex);
         // An existing page for the id is reused and given the new pack and its stickers. A new
         // page is made only for ids absent from the last rebuild.
         StickerPackPage page = picker.pageById.get(pack.id);
         if (page == null) {
            // Third-party packs get a ThirdPartyPackPage. Its needsValidation follows membership
            // in thirdPartyPackIds, which the load task fills and onPackUpdated clears one pack at
            // a time.
            if (pack.isThirdParty) {
               page = new ThirdPartyPackPage(picker.context, picker.inflater2, picker.localeHelper, picker.stickerRepository, picker.settings, picker.stickerListener, picker.itemSize, pack);
               ((ThirdPartyPackPage)page).needsValidation = picker.thirdPartyPackIds.contains(pack.id);
            } else {
               page = new StickerPackPage(picker.context, picker.inflater2, picker.localeHelper, picker.stickerRepository, picker.settings, picker.stickerListener, picker.itemSize, pack);
            }
         } else {
            page.pack = pack;
            page.getStickerAdapter().setStickers(pack.stickers);
            if (pack.isThirdParty && page instanceof ThirdPartyPackPage) {
               ((ThirdPartyPackPage)page).needsValidation = picker.thirdPartyPackIds.contains(pack.id);
            }
         }

         newPageById.put(pack.id, page);
      }

      // Every id in packPositions gets a page, even if it is not in the list. It uses the queued
      // pack from packsById, or else a placeholder marked downloading and installed, with no
      // stickers.
      Iterator positionIterator = picker.packPositions.keySet().iterator();

      String packId;
      StickerPack pack;
      while(positionIterator.hasNext()) {
         packId = (String)positionIterator.next();
         pack = picker.packsById.get(packId);
         if (pack == null) {
            // Placeholder for a pack that is known only by its id so far.
            StickerPack.Builder builder = new StickerPack.Builder();
            builder.id = packId;
            builder.name = "";
            builder.publisher = "";
            builder.stickers = new LinkedList();
            builder.previewStickers = new LinkedList();
            builder.isDownloading = true;
            builder.isInstalled = true;
            pack = new StickerPack(builder);
         }

         StickerPackPage page;
         // If the id is also listed, its page from the loop above is pointed at the pending pack
         // object instead.
         if (newPageById.containsKey(packId)) {
            page = (StickerPackPage)newPageById.get(packId);
            page.pack = pack;
            page.getStickerAdapter().setStickers(pack.stickers);
         } else {
            page = new StickerPackPage(picker.context, picker.inflater2, picker.localeHelper, picker.stickerRepository, picker.settings, picker.stickerListener, picker.itemSize, pack);
            newPageById.put(packId, page);
         }

         // The stored position is pushed to the page before update(), so the refresh uses it.
         page.position = picker.packPositions.get(packId);
         page.update();
      }

      // Pending packs that are not in the list are placed before the listed packs. Listed packs
      // follow in list order.
      positionIterator = picker.packPositions.keySet().iterator();

      while(positionIterator.hasNext()) {
         packId = (String)positionIterator.next();
         if (!installedPackIds.contains(packId)) {
            pageList.add(newPageById.get(packId));
         }
      }

      packIterator = packList.iterator();

      while(packIterator.hasNext()) {
         pack = (StickerPack)packIterator.next();
         pageList.add(newPageById.get(pack.id));
      }

      // Pages for packs that are in neither the list nor packPositions are not carried into the
      // new map, and are dropped.
      picker.pageById = newPageById;
      int currentPosition = picker.getCurrentPosition();
      String selectedId;
      // Selection priority is an explicit selectedPageId, then the id of the page currently shown,
      // then fallbackPageId. The current page is read from the old array before it is replaced.
      if (picker.selectedPageId != null) {
         selectedId = picker.selectedPageId;
      } else if (picker.pages.length > 0) {
         selectedId = picker.pages[currentPosition].getPageId();
      } else {
         selectedId = null;
      }

      String desiredSelectedId = selectedId;
      if (selectedId == null) {
         desiredSelectedId = fallbackPageId;
      }

      boolean found = false;
      int foundIndex = 0;
      int selectedIndex;
      if (desiredSelectedId != null) {
         for(selectedIndex = 0; selectedIndex < pageList.size(); ++selectedIndex) {
            if (((StickerPage)pageList.get(selectedIndex)).getPageId().equals(desiredSelectedId)) {
               foundIndex = selectedIndex;
               found = true;
               break;
            }
         }
      }

      // An id not found among the new pages falls back to index 0. A found request clears
      // selectedPageId; a request not found stays set and is tried again on the next rebuild.
      selectedIndex = foundIndex;
      if (!found) {
         selectedIndex = 0;
      } else {
         picker.selectedPageId = null;
      }

      // The search state gets a fresh sticker list on each rebuild, and an open search dialog
      // receives it directly.
      if (picker.searchController != null) {
         PickerSearchState searchState = picker.searchController;
         List searchStickers = searchState.stickers = picker.collectSearchStickers();
         if (searchState.fragment instanceof StickerSearchDialogFragment) {
            ((StickerSearchDialogFragment)searchState.fragment).setStickers(searchStickers);
         }
      }

      picker.pages = (StickerPage[])pageList.toArray(new StickerPage[pageList.size()]);
      StickerPage[] newPages = picker.pages;
      int pageCount = newPages.length;
      int pageIndex = 0;

      // Each new page is sized first. After the loop the selected page is activated, the adapter
      // and header receive the new array, and the pager moves to the selected index. The list
      // always holds the recents and starred pages, so index 0 exists.
      while(true) {
         if (pageIndex >= pageCount) {
            picker.pages[selectedIndex].setActive(true);
            if (picker.pageAdapter == null) {
               picker.pageAdapter = new PickerAdapter(picker.localeHelper, picker.pages);
               picker.setAdapter(picker.pageAdapter);
            } else {
               PickerAdapter.setPages(picker.pageAdapter, picker.pages);
               picker.pageAdapter.notifyDataSetChanged();
            }

            picker.header.setPages(picker.pages);
            picker.selectPage(selectedIndex);
            break;
         }

         StickerPage page = newPages[pageIndex];
         page.setSize(picker.pickerWidth, picker.pickerHeight);
         ++pageIndex;
      }

   }

   /**
    * Background load that also counts starred and recent stickers, then passes the loaded packs to
    * updatePacks with a fallback page chosen from those counts. It acts as its own callback and
    * clears the picker's loadTask when finished.
    */
   private static final class RefreshPacksTask extends LoadStickerPacksTask implements StickerPacksLoadListener {
      private final StickerPicker owner;
      /**
       * Written on the background thread in loadInBackground and read later in onPacksLoaded, so
       * the fields are volatile.
       */
      private volatile int starredCount;
      private volatile int recentCount;

      RefreshPacksTask(StickerPicker stickerPicker, StickerRepository store) {
         super(store);
         this.owner = stickerPicker;
         this.callback = this;
      }

      @Override
      public final void onLoadFinished() {
         this.owner.loadTask = null;
      }

      @Override
      protected final Void loadInBackground(Void... nothing) {
         // The counts are taken before the superclass load runs, so they are already set when the
         // packs are delivered.
         this.starredCount = this.owner.stickerRepository.getStarredStickers().size();
         this.recentCount = this.owner.stickerLoader.getRecentStickers().size();
         return super.loadInBackground(nothing);
      }

      // Opens the recents page if there are recent stickers, else starred, else the first pack.
      @Override
      public final void onPacksLoaded(List<StickerPack> loadedPacks) {
         boolean hasRecents;
         // In each branch thirdPartyPackIds is rebuilt from the loaded list before updatePacks
         // reads it. The branches differ only in the fallback page id: "recents", then "starred",
         // then the first pack's id, or null when no pack was loaded.
         if (this.recentCount > 0) {
            hasRecents = true;
         } else {
            hasRecents = false;
         }

         boolean hasStarred;
         if (this.starredCount > 0) {
            hasStarred = true;
         } else {
            hasStarred = false;
         }

         Iterator packIterator;
         StickerPack pack;
         if (hasRecents) {
            this.owner.thirdPartyPackIds.clear();
            packIterator = loadedPacks.iterator();

            while(packIterator.hasNext()) {
               pack = (StickerPack)packIterator.next();
               if (pack.isThirdParty) {
                  this.owner.thirdPartyPackIds.add(pack.id);
               }
            }

            StickerPicker.updatePacks(this.owner, loadedPacks, "recents");
         } else if (hasStarred) {
            this.owner.thirdPartyPackIds.clear();
            packIterator = loadedPacks.iterator();

            while(packIterator.hasNext()) {
               pack = (StickerPack)packIterator.next();
               if (pack.isThirdParty) {
                  this.owner.thirdPartyPackIds.add(pack.id);
               }
            }

            StickerPicker.updatePacks(this.owner, loadedPacks, "starred");
         } else if (loadedPacks.size() > 0) {
            this.owner.thirdPartyPackIds.clear();
            packIterator = loadedPacks.iterator();

            while(packIterator.hasNext()) {
               pack = (StickerPack)packIterator.next();
               if (pack.isThirdParty) {
                  this.owner.thirdPartyPackIds.add(pack.id);
               }
            }

            // For example, with no recent or starred stickers and packs A and B loaded, the
            // fallback page is A's.
            StickerPicker.updatePacks(this.owner, loadedPacks, loadedPacks.get(0).id);
         } else {
            this.owner.thirdPartyPackIds.clear();
            packIterator = loadedPacks.iterator();

            while(packIterator.hasNext()) {
               pack = (StickerPack)packIterator.next();
               if (pack.isThirdParty) {
                  this.owner.thirdPartyPackIds.add(pack.id);
               }
            }

            StickerPicker.updatePacks(this.owner, loadedPacks, (String)null);
         }

      }

      @Override
      public final void onPackUpdated(StickerPack pack) {
         // An updated pack leaves thirdPartyPackIds, so the rebuild below sets its page's
         // needsValidation to false.
         if (this.owner.thirdPartyPackIds != null) {
            this.owner.thirdPartyPackIds.remove(pack.id);
         }

         if (this.owner.packs != null) {
            int index = 0;

            while(true) {
               if (index >= this.owner.packs.size()) {
                  break;
               }

               // Only a pack already in the list is replaced and triggers a rebuild; an unknown
               // pack is ignored.
               if (this.owner.packs.get(index).id.equals(pack.id)) {
                  this.owner.packs.set(index, pack);
                  StickerPicker.updatePacks(this.owner, this.owner.packs, (String)null);
                  break;
               }

               ++index;
            }
         }

      }

      @Override
      protected final Object doInBackground(Object[] params) {
         // Generic task entry point that forwards to loadInBackground.
         return this.loadInBackground((Void[])params);
      }
   }
}
