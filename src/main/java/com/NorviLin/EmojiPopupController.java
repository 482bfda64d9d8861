/*
 * Toggles an emoji popup in place of the soft keyboard for one text entry, and builds its content
 * afresh on every show. The constructor wires the emoji button to switch between show and dismiss.
 * show builds the button row, the grid of recent and people emojis, and one tab for each listener
 * already set. GIF and sticker tabs create a new picker on every tap and keep it in gifPicker or
 * stickerPicker. Every page change, show, dismiss and hide first calls detachPickers, so at most
 * one picker is attached. Listeners must be set before show, because the tabs are chosen only
 * then.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.data.StarredGifStore;
import com.NorviLin.emoji.EmojiData;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.emoji.RecentEmojiStore;
import com.NorviLin.gif_search.GifSearchClient;
import com.NorviLin.gif_search.GifSearchPicker;
import com.NorviLin.gif_search.GifSearchProvider;
import com.NorviLin.gif_search.GifSelectionListener;
import com.NorviLin.picker.recent.ItemCache;
import com.NorviLin.storage.EmojiStorageLayer;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.stickers.StickerLoader;
import com.lanvedor.stickers.StickerPackObservable;
import com.lanvedor.stickers.StickerRepository;
import com.lanvedor.stickers.StickerSelectionListener;
import com.lanvedor.stickers.StickerSettings;
import com.lanvedor.stickers.picker.StickerPicker;
import com.lanvedor.util.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji button of a text entry: a tap swaps the keyboard for an emoji grid in the popup layout, a tap on an
 * emoji goes to the listener; the grid's search and backspace buttons go to the search listener and the listener.
 * The grid starts with the recent emojis (the "emoji" file of {@link RecentEmojiStore}); a tap records its emoji there.
 * With a GIF or sticker listener set, tabs swap the grid for the GIF picker ({@link GifSearchPicker}) or the sticker
 * picker ({@link StickerPicker}), whose picks go to those listeners.
 */
public final class EmojiPopupController {
    /**
     * Passed as the size of the ItemCache that each show builds over the recent store.
     */
    private static final int RECENTS_SIZE = 24;

    public interface EmojiSearchListener {
        void onOpenSearch();
    }

    private final Activity activity;
    private final EmojiPopupLayout popupLayout;
    private final EditText entry;
    private final GifSearchClient gifSearch;
    private final AppConfig appConfig;
    private final StringResources strings;
    private final AbTestConfig preferences;
    private final StickerLoader stickerLoader = new StickerLoader();
    private final StickerPackObservable stickerStore = new StickerPackObservable();
    private EmojiPicker.EmojiListener emojiListener;
    private GifSelectionListener gifListener;
    private StickerSelectionListener stickerListener;
    /**
     * The picker of the open GIF page, or null; detachPickers calls onDetach on it and clears it.
     */
    GifSearchPicker gifPicker;
    StickerPicker stickerPicker;
    /**
     * Read on each search tap, so it can be set after show; null makes the search button do
     * nothing.
     */
    public EmojiSearchListener emojiSearchListener;

    public EmojiPopupController(Activity activity, GifSearchClient gifSearch, ContactLoaderFactory photoLoader, EmojiDrawableCache emojiLoader,
            EmojiStorageLayer emojiStorage, EmojiDrawableCache emojiManager, AppConfig appConfig, StringResources strings,
            EmojiPopupLayout popupLayout, ImageButton emojiButton, EditText entry, AbTestConfig preferences) {
        this.activity = activity;
        this.popupLayout = popupLayout;
        this.entry = entry;
        this.gifSearch = gifSearch;
        this.appConfig = appConfig;
        this.strings = strings;
        this.preferences = preferences;
        // A tap while the popup shows brings the keyboard back: dismiss, then focus the entry and
        // ask for the soft input; otherwise show hides the keyboard itself.
        emojiButton.setOnClickListener(v -> {
            if (isShowing()) {
                dismiss();
                entry.requestFocus();
                inputMethods().showSoftInput(entry, 0);
            } else {
                show();
            }
        });
    }

    public void setEmojiListener(EmojiPicker.EmojiListener listener) {
        emojiListener = listener;
    }

    public void setGifSelectionListener(GifSelectionListener listener) {
        gifListener = listener;
    }

    public void setStickerSelectionListener(StickerSelectionListener listener) {
        stickerListener = listener;
    }

    public boolean isShowing() {
        return popupLayout.isPopupShowing();
    }

    public void show() {
        // Releases any picker from an earlier popup before its views are dropped; showPopup only
        // swaps the views.
        detachPickers();
        // Hiding the keyboard lets the popup take its place at the bottom of the popup layout.
        inputMethods().hideSoftInputFromWindow(entry.getWindowToken(), 0);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(activity);
        Button search = button(R.drawable.ic_action_search, R.string.search);
        search.setOnClickListener(v -> {
            if (emojiSearchListener != null) {
                emojiSearchListener.onOpenSearch();
            }
        });
        ImageButton backspace = new ImageButton(activity);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        // Calls emojiListener without a null check, so setEmojiListener must come before the first
        // tap; the same holds for grid taps.
        backspace.setOnClickListener(v -> emojiListener.onBackspace());
        buttons.addView(search);
        buttons.addView(backspace);
        content.addView(buttons);
        final FrameLayout pages = new FrameLayout(activity);
        // A new cache on each show, so the grid lists the recents as they are now. With 5 recents,
        // positions 0 to 4 are recents and 5 onward the people emojis, where a recent emoji can
        // appear a second time.
        final ItemCache<int[], EmojiPicker.EmojiWeight> recents = new ItemCache<>(recentStore(), RECENTS_SIZE);
        final List<int[]> emojis = new ArrayList<>(recents.getItems());
        for (int[] emoji : EmojiData.peopleEmoji) {
            emojis.add(emoji);
        }
        String[] labels = new String[emojis.size()];
        for (int i = 0; i < emojis.size(); i++) {
            // Turns the emoji's whole code-point array, from offset 0, into its label text.
            labels[i] = new String(emojis.get(i), 0, emojis.get(i).length);
        }
        GridView grid = new GridView(activity);
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, labels));
        // position indexes emojis, which has the labels' order. The tap is recorded in recents
        // before the listener hears it, and the grid shows the new recent only on the next show.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            recents.add(emojis.get(position));
            emojiListener.onEmojiSelected(emojis.get(position));
        });
        pages.addView(grid);
        // The emoji tab exists only when another tab does, since its only job is to bring the grid
        // back.
        if (gifListener != null || stickerListener != null) {
            Button emojiTab = button(R.drawable.ib_emoji, R.string.emoji_picker);
            // Re-adds this show's grid, whose emoji list was fixed when show built it.
            emojiTab.setOnClickListener(v -> showPage(pages, grid));
            buttons.addView(emojiTab);
        }
        if (gifListener != null) {
            Button gifTab = button(R.drawable.ic_gif_on, R.string.gif_tab_content_description);
            gifTab.setOnClickListener(v -> {
                // Each tap inflates a new page without attaching it, lets showPage add it and
                // detach the previous picker, then builds a new picker bound to that page.
                ViewGroup gifPage = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.gif_picker, pages, false);
                showPage(pages, gifPage);
                gifPicker = new GifSearchPicker(activity, gifSearch, AppInfo.getInstance(), FieldStatsLogger.getInstance(), appConfig, strings,
                        MessageStore.getInstance(), MessageStoreObservers.INSTANCE, GifSearchProvider.getInstance(), new StarredGifStore(), gifPage, null,
                        gifListener);
            });
            buttons.addView(gifTab);
        }
        if (stickerListener != null) {
            Button stickerTab = button(R.drawable.ic_cam_sticker, R.string.sticker_tab_content_description);
            stickerTab.setOnClickListener(v -> {
                ViewGroup stickerPage = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.sticker_picker, pages, false);
                showPage(pages, stickerPage);
                stickerPicker = new StickerPicker(activity, AppInfo.getInstance(), stickerLoader, strings, stickerStore, StickerRepository.getInstance(),
                        preferences, stickerPage, null, new StickerSettings(), null);
                // The sticker listener goes into the picker's field after construction and before
                // onPagesChanged is called on it.
                stickerPicker.externalListener = stickerListener;
                stickerPicker.onPagesChanged();
            });
            buttons.addView(stickerTab);
        }
        // The page area is a third of the screen height: 1920 pixels gives 640.
        content.addView(pages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                activity.getResources().getDisplayMetrics().heightPixels / 3));
        popupLayout.showPopup(content);
    }

    /** A button of the popup: its word on its shape. */
    private Button button(int shape, int word) {
        Button button = new Button(activity);
        button.setBackgroundResource(shape);
        button.setText(word);
        button.setTextColor(0xFF000000);
        button.setTextSize(12);
        // setMinWidth is the text view's minimum and setMinimumWidth the view's; both go to 0 so
        // the button can be as narrow as its text.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        return button;
    }

    /** The page area shows page alone; the pickers of the pages it held let go of their stores. */
    private void showPage(FrameLayout pages, View page) {
        // Detaching first releases the picker tied to the page about to be removed; the emoji grid
        // has no picker.
        detachPickers();
        pages.removeAllViews();
        pages.addView(page);
    }

    /**
     * Each picker is detached once and its field cleared, so a second call does nothing.
     */
    private void detachPickers() {
        if (gifPicker != null) {
            gifPicker.onDetach();
            gifPicker = null;
        }
        if (stickerPicker != null) {
            stickerPicker.onDetach();
            stickerPicker = null;
        }
    }

    public void dismiss() {
        detachPickers();
        popupLayout.hidePopup();
    }

    /**
     * Same as dismiss; unlike the emoji button's toggle, it does not show the keyboard again.
     */
    public void hide() {
        dismiss();
    }

    /**
     * Creates the shared store on first use from AppComponent.instance and reuses it for every
     * later show.
     */
    private RecentEmojiStore recentStore() {
        if (RecentEmojiStore.instance == null) {
            RecentEmojiStore.instance = new RecentEmojiStore(AppComponent.instance);
        }
        return RecentEmojiStore.instance;
    }

    private InputMethodManager inputMethods() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
