package com.NorviLin;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.emoji.EmojiData;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.emoji.RecentEmojiStore;
import com.NorviLin.gif_search.GifSearchClient;
import com.NorviLin.picker.recent.ItemCache;
import com.NorviLin.storage.EmojiStorageLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji button of a text entry: a tap swaps the keyboard for an emoji grid in the popup layout, a tap on an
 * emoji goes to the listener; the grid's search and backspace buttons go to the search listener and the listener.
 * The grid starts with the recent emojis (the "emoji" file of {@link RecentEmojiStore}); a tap records its emoji there.
 */
public final class EmojiPopupController {
    private static final int RECENTS_SIZE = 24;

    public interface EmojiSearchListener {
        void onOpenSearch();
    }

    private final Activity activity;
    private final EmojiPopupLayout popupLayout;
    private final EditText entry;
    private EmojiPicker.EmojiListener emojiListener;
    public EmojiSearchListener emojiSearchListener;

    public EmojiPopupController(Activity activity, GifSearchClient gifSearch, ContactLoaderFactory photoLoader, EmojiDrawableCache emojiLoader,
            EmojiStorageLayer emojiStorage, EmojiDrawableCache emojiManager, AppConfig appConfig, StringResources strings,
            EmojiPopupLayout popupLayout, ImageButton emojiButton, EditText entry, AbTestConfig preferences) {
        this.activity = activity;
        this.popupLayout = popupLayout;
        this.entry = entry;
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

    public boolean isShowing() {
        return popupLayout.isPopupShowing();
    }

    public void show() {
        inputMethods().hideSoftInputFromWindow(entry.getWindowToken(), 0);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(activity);
        ImageButton search = new ImageButton(activity);
        search.setImageResource(R.drawable.ic_action_search);
        search.setOnClickListener(v -> {
            if (emojiSearchListener != null) {
                emojiSearchListener.onOpenSearch();
            }
        });
        ImageButton backspace = new ImageButton(activity);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        backspace.setOnClickListener(v -> emojiListener.onBackspace());
        buttons.addView(search);
        buttons.addView(backspace);
        content.addView(buttons);
        final ItemCache<int[], EmojiPicker.EmojiWeight> recents = new ItemCache<>(recentStore(), RECENTS_SIZE);
        final List<int[]> emojis = new ArrayList<>(recents.getItems());
        for (int[] emoji : EmojiData.peopleEmoji) {
            emojis.add(emoji);
        }
        String[] labels = new String[emojis.size()];
        for (int i = 0; i < emojis.size(); i++) {
            labels[i] = new String(emojis.get(i), 0, emojis.get(i).length);
        }
        GridView grid = new GridView(activity);
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, labels));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            recents.add(emojis.get(position));
            emojiListener.onEmojiSelected(emojis.get(position));
        });
        content.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                activity.getResources().getDisplayMetrics().heightPixels / 3));
        popupLayout.showPopup(content);
    }

    public void dismiss() {
        popupLayout.hidePopup();
    }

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
